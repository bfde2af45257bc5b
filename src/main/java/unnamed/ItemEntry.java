/*
 * Holds a path, a name and a directory flag in package-visible fields.
 */
package unnamed;

final class ItemEntry {

  String path;
  String name;
  boolean isDir;

  ItemEntry(NetworkSettingsForm form) {
    super();
  }
}
