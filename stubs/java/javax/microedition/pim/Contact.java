// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

/** A contact: its formatted name, its name parts and its phone numbers. */
public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
}
