package app;

final class OperatorLookupForm extends unnamed.NetworkSettingsForm {
    public final void onSaved() {
    }
}
