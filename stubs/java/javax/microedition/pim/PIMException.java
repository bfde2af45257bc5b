// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

/** Thrown when the contact list cannot be opened or read. */
public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
