/*
 * One shared factory builds LibraryInfoImpl from two inputs: every LibraryVersion that components
 * contributed into the container's set, and the process-wide LibraryRegistry.
 * LibraryInfoImpl.createComponent installs it with the matching set dependency.
 */
package app.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * The component factory for the {@link LibraryInfo}.
 */
final class LibraryInfoFactory implements ComponentFactory {

  private static final LibraryInfoFactory INSTANCE = new LibraryInfoFactory();

  private LibraryInfoFactory() {
  }

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new LibraryInfoImpl(container.setOf(LibraryVersion.class),
        LibraryRegistry.getInstance());
  }
}
