/*
 * Keeps saved trading accounts in memory and in the "account" record. getInstance creates the
 * single instance lazily and loads the record once. find matches an account by its key and subKey;
 * save drops any match, appends the given account, then rewrites the whole list. Each entry is
 * stored as four strings after a 2-byte count, in the order key, subKey, userId, password.
 */
package app;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * 交易账户缓存，保存在记录存储 "account" 中：[u16 个数] + 每个账户4个字符串
 */
final class UserInfoCache {
    private static UserInfoCache instance;

    private Vector accounts = new Vector();

    static UserInfoCache getInstance() {
        if (instance == null) {
            instance = new UserInfoCache();
            instance.load();
        }
        return instance;
    }

    private void load() {
        byte[] data = PacketBuffer.loadFromStore("account");
        // With no stored record, the list stays empty.
        if (data == null) {
            return;
        }
        // If parsing fails partway, the accounts read before the failure are kept.
        try {
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            int count = PacketBuffer.readIntFrom(in, 2);
            for (int i = 0; i < count; i++) {
                UserAccount account = new UserAccount();
                account.key = PacketBuffer.readString(in);
                account.subKey = PacketBuffer.readString(in);
                account.userId = PacketBuffer.readString(in);
                account.password = PacketBuffer.readString(in);
                accounts.addElement(account);
            }
        } catch (Exception e) {
        }
    }

    final UserAccount find(String key, String subKey) {
        for (int i = 0; i < accounts.size(); i++) {
            UserAccount account = (UserAccount) accounts.elementAt(i);
            if (same(account.key, key) && same(account.subKey, subKey)) {
                return account;
            }
        }
        return null;
    }

    final void save(UserAccount account) {
        // Replacing a match keeps at most one account per key pair, and the saved account moves to
        // the end of the list.
        UserAccount old = find(account.key, account.subKey);
        if (old != null) {
            accounts.removeElement(old);
        }
        accounts.addElement(account);
        PacketBuffer out = new PacketBuffer(256);
        // The whole list is written each time, not just the changed account.
        PacketBuffer.writeIntTo(out, accounts.size(), 2);
        for (int i = 0; i < accounts.size(); i++) {
            UserAccount a = (UserAccount) accounts.elementAt(i);
            PacketBuffer.writeString(out, a.key);
            PacketBuffer.writeString(out, a.subKey);
            PacketBuffer.writeString(out, a.userId);
            PacketBuffer.writeString(out, a.password);
        }
        out.save("account");
    }

    // 空串与 null 同样看待（存储时二者都写为长度0）
    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equals(b == null ? "" : b);
    }
}
