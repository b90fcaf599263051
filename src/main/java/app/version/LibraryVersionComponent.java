/*
 * Wraps a name and version into a component that contributes the LibraryVersion to the container's
 * set, which LibraryInfoImpl formats into the user agent.
 */
package app.version;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {

  public static Component<?> create(String libraryName, String version) {
    return Component.intoSet(
        LibraryVersion.create(libraryName, version), LibraryVersion.class);
  }
}
