/*
 * Value type pairing a non-null library name with a version. create returns LibraryVersionImpl,
 * which throws on a null for either field.
 */
package app.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

/**
 * Version of a library that is included.
 *
 */
@AutoValue
abstract class LibraryVersion {

  static LibraryVersion create(String libraryName, String version) {
    return new LibraryVersionImpl(libraryName, version);
  }

  @Nonnull
  public abstract String getLibraryName();
  @Nonnull
  public abstract String getVersion();
}
