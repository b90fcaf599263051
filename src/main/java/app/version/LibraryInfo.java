package app.version;

/**
 * Provides a way to query for libraries and their current versions.
 *
 */
public interface LibraryInfo {
  /**
   * @return A user agent built from all of the registered libraries.
   */
  String getUserAgent();
}
