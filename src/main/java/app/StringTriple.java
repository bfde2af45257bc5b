/*
 * Mutable holder for a key, a value and a hint string, all set by the constructor.
 */
package app;

final class StringTriple {
    String key;
    String value;
    String hint;

    public StringTriple(UpdateManager updateManager, String key, String value, String hint) {
        this.key = key;
        this.value = value;
        this.hint = hint;
    }
}
