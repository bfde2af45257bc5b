/*
 * Saves accounts through the UserInfoCache singleton and reads them back after dropping the
 * instance. This shows that the cache replaces an account with the same key pair and reloads what
 * it stored.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class UserInfoCacheTest {

    private static UserAccount account(String key, String subKey, String userId, String password) {
        UserAccount account = new UserAccount();
        account.key = key;
        account.subKey = subKey;
        account.userId = userId;
        account.password = password;
        return account;
    }

    /**
     * Nulls the private static instance, so the next getInstance builds a fresh cache from the
     * stored records instead of reusing memory.
     */
    private static void forgetInstance() throws Exception {
        Field field = UserInfoCache.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void accountWithTheSameKeysIsReplacedAndSurvivesAReload() throws Exception {
        // Record stores are installed and the account store emptied, so only this test's accounts
        // exist.
        PacketBufferTest.installRecordStores();
        PacketBuffer.deleteStores("account");
        forgetInstance();
        UserInfoCache.getInstance().save(account("营业部A", null, "u1", "p1"));
        // This save replaces the first account instead of adding a second one.
        UserInfoCache.getInstance().save(account("营业部A", "", "u2", "p2"));   // "" and null are the same key
        UserInfoCache.getInstance().save(account("营业部B", "资金", "u3", null));
        forgetInstance();

        UserAccount found = UserInfoCache.getInstance().find("营业部A", null);
        assertEquals("u2", found.userId);
        assertEquals("p2", found.password);
        // Account B was saved with a sub key, so looking it up with null finds nothing.
        assertNull(UserInfoCache.getInstance().find("营业部B", null));
        // A null password is kept as null through the save and reload.
        assertNull(UserInfoCache.getInstance().find("营业部B", "资金").password);
    }
}
