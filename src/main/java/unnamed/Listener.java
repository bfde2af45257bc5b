package unnamed;

/** Told when a DataModel it listens to changes. */
public interface Listener {
  /**
   * Called with the model that changed. It may differ from the listener's own model.
   */
  void accept(DataModel model);
}
