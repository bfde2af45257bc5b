/*
 * Points the standin.contacts property at a UTF-8 file and checks ContactLoader: only entries with
 * a name and an 11-character number are kept, and a file that cannot be opened leaves getContacts
 * null.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ContactLoaderTest {

    @Test
    public void keepsOnlyContactsWithANameAndAnElevenCharacterNumber() throws Exception {
        File f = File.createTempFile("contacts", ".txt");
        // Of six lines, one has no name and three have numbers of 12, 5 and 0 characters, so only
        // the first and last remain.
        Files.write(f.toPath(), "\u7532,13800000001\n,13800000002\n\u4E59,010-62345678\n\u4E19,95588\n\u4E01,\n\u620A,13900000003\n"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("standin.contacts", f.getPath());
        try {
            ContactLoader loader = new ContactLoader();
            loader.loadContacts();
            assertArrayEquals(new String[][] {{"\u7532", "13800000001"}, {"\u620A", "13900000003"}}, loader.getContacts());
        } finally {
            // Cleared in finally, so later tests read their contacts from the default source
            // again.
            System.clearProperty("standin.contacts");
        }
    }

    @Test
    public void aContactListThatCannotBeOpenedGivesNoContacts() {
        System.setProperty("standin.contacts", "no-such-contacts.txt");
        try {
            ContactLoader loader = new ContactLoader();
            loader.loadContacts();
            assertNull(loader.getContacts());
        } finally {
            System.clearProperty("standin.contacts");
        }
    }
}
