/*
 * Plain holder with package-visible fields, none set by the constructor, which ignores its form
 * argument; getAddress returns proxy as stored.
 */
package unnamed;

/**
 * apn.xml 中的运营商：名称、类型、代理地址及可选的接入方式
 */
public final class ServerInfo {
  boolean enabled;
  String name;
  String type;
  String proxy;
  ItemEntry[] entries;

  ServerInfo(NetworkSettingsForm form) {
    super();
  }

  public final String getAddress() {
    return proxy;
  }
}
