// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

import java.util.Enumeration;

/** An open PIM list. */
public interface PIMList {
    /** A fresh enumeration of the list's items. */
    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
