/*
 * Immutable LibraryVersion with value equality over both fields, so two components contributing
 * the same name and version count as one set entry.
 */
package app.version;

import javax.annotation.Nonnull;

/**
 * Version of a library that is included.
 *
 */
final class LibraryVersionImpl extends LibraryVersion {

  LibraryVersionImpl(String libraryName, String version) {
    // Nulls are rejected up front so that equals and hashCode can call methods on both fields
    // without checks.
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryVersion compares equal when both its getters match these fields.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return (this.libraryName.equals(that.getLibraryName()))
          && (this.version.equals(that.getVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Computes ((1 * 1000003) ^ nameHash) * 1000003 ^ versionHash, so objects that are equal under
    // equals always hash equally.
    int h = 1;
    h *= 1000003;
    h ^= this.libraryName.hashCode();
    h *= 1000003;
    h ^= this.version.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // For name a and version 1 this gives LibraryVersion{libraryName=a, version=1}.
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

  private final String libraryName;
  private final String version;
}
