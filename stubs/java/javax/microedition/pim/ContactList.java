// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

/** The list of contacts; its items are {@link Contact}s. */
public interface ContactList extends PIMList {
}
