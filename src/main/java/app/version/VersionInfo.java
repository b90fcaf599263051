package app.version;

import kotlin.KotlinVersion;

/**
 * Utility class for reading the runtime version.
 */
public final class VersionInfo {

  /** Returns the runtime version string, or null when the runtime class is missing. */
  public static String getVersionString() {
    String version = null;
    // NoClassDefFoundError is an Error, not an Exception, so it needs this explicit catch. Any
    // other error still propagates.
    try {
      version = KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
    return version;
  }
}
