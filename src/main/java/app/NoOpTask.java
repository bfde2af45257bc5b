/*
 * A network settings form whose save callback does nothing.
 */
package app;

final class NoOpTask extends unnamed.NetworkSettingsForm {
    public final void onSaved() {
    }
}
