/*
 * Builds a user agent of "name/version" tokens separated by spaces. The container-supplied
 * versions are formatted once, at construction. Libraries in LibraryRegistry are formatted on each
 * getUserAgent call and appended after them, so registry entries show up without rebuilding the
 * component.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

/**
 * Provides a way to query for libraries and their current versions.
 */
public class LibraryInfoImpl implements LibraryInfo {

  private final String userAgent;

  private final LibraryRegistry registry;

  LibraryInfoImpl(Set<LibraryVersion> libraryVersions, LibraryRegistry registry) {
    this.userAgent = buildUserAgent(libraryVersions);
    this.registry = registry;
  }

  /**
   * Creates a component that has all of the libraries.
   */
  public static Component<LibraryInfo> createComponent() {
    Component.Builder builder = Component.builder(LibraryInfo.class);
    builder.add(Dependency.setOf(LibraryVersion.class));
    builder.factory(LibraryInfoFactory.getInstance());
    return builder.build();
  }

  /**
   * For versions a/1 and b/2 the result is "a/1 b/2", in the set's iteration order. The space is
   * added only while another entry follows, so there is no trailing space, and an empty set gives
   * "".
   */
  private static String buildUserAgent(Set<LibraryVersion> versions) {
    StringBuilder builder = new StringBuilder();
    for (Iterator<LibraryVersion> i = versions.iterator(); i.hasNext(); ) {
      LibraryVersion libVersion = i.next();
      builder.append(libVersion.getLibraryName()).append('/').append(libVersion.getVersion());
      if (i.hasNext()) {
        builder.append(' ');
      }
    }
    return builder.toString();
  }

  @Override
  public String getUserAgent() {
    Set<LibraryVersion> registryLibraries = registry.getLibraries();
    // With an empty registry, the string cached at construction is returned unchanged.
    if (registryLibraries.isEmpty()) {
      return userAgent;
    } else {
      return userAgent + ' ' + buildUserAgent(registryLibraries);
    }
  }
}
