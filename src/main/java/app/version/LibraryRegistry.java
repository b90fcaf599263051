/*
 * Holds one lazily created, process-wide set of library versions. LibraryInfoImpl appends these
 * entries to the user agent on each request.
 */
package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of library versions that are added to the user agent.
 */
public class LibraryRegistry {

  /**
   * volatile ensures that the unsynchronized first read in getInstance sees a fully constructed
   * registry.
   */
  private static volatile LibraryRegistry instance;

  private final Set<LibraryVersion> libraries = new HashSet<>();

  LibraryRegistry() {
  }

  public static LibraryRegistry getInstance() {
    LibraryRegistry localRef = instance;
    if (localRef == null) {
      synchronized (LibraryRegistry.class) {
        // Double check locking.
        localRef = instance;
        if (localRef == null) {
          localRef = new LibraryRegistry();
          instance = localRef;
        }
      }
    }
    return localRef;
  }

  Set<LibraryVersion> getLibraries() {
    synchronized (libraries) {
      // The result is a read-only view of the live set, not a copy, so later changes to libraries
      // show through it.
      return Collections.unmodifiableSet(libraries);
    }
  }
}
