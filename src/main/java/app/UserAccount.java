/*
 * Holds one saved trading login, keyed by a pair of option values.
 */
package app;

/**
 * 保存的交易账户：两级选项及用户名、密码
 */
final class UserAccount {
    String key;
    String subKey;
    String userId;
    String password;
}
