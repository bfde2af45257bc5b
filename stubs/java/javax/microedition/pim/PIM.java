// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * The PIM entry point. Its contact list is read from the UTF-8 file the system property standin.contacts names
 * (default stubs/server-data/contacts.txt): one "name,number" line per contact, '#' lines are comments.
 */
public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 3;

    public static PIM getInstance() {
        return new PIM() {
        };
    }

    /**
     * The mode argument is ignored, so a READ_ONLY open gives the same list as READ_WRITE.
     */
    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != CONTACT_LIST) {
            throw new PIMException("only the contact list is available");
        }
        String file = System.getProperty("standin.contacts", "stubs/server-data/contacts.txt");
        final List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PIMException("cannot read contacts " + file + ": " + e);
        }
        return new ContactList() {
            public Enumeration items() {
                Vector<Contact> items = new Vector<Contact>();
                for (String line : lines) {
                    if (!line.trim().isEmpty() && !line.startsWith("#")) {
                        int comma = line.lastIndexOf(',');
                        items.addElement(new Entry(comma < 0 ? line.trim() : line.substring(0, comma).trim(),
                                comma < 0 ? "" : line.substring(comma + 1).trim()));
                    }
                }
                return items.elements();
            }

            public void close() {
            }
        };
    }

    /** One contact of the file. */
    private static final class Entry implements Contact {
        private final String name, number;

        Entry(String name, String number) {
            this.name = name;
            this.number = number;
        }

        public int countValues(int field) {
            String v = field == TEL ? number : field == FORMATTED_NAME || field == NAME ? name : "";
            return v.isEmpty() ? 0 : 1;
        }

        public String getString(int field, int index) {
            return field == TEL ? number : name;
        }

        /**
         * The field and index are ignored and one name is always returned. In JSR-75, NAME gives
         * an array with one slot per name part.
         */
        public String[] getStringArray(int field, int index) {
            return new String[] {name};
        }
    }
}
