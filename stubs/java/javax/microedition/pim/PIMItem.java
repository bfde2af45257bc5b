// Plain stand-in for the phone's JSR-75 contacts API (javax.microedition.pim): only what app.ContactLoader uses.
package javax.microedition.pim;

/** One item of a PIM list: a set of fields, each with zero or more values. */
public interface PIMItem {
    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
