package app.provider;

/**
 * Supplies instances of a given type.
 *
 * @param <T> Type of the data that this Provider contains.
 */
public interface Provider<T> {

  /**
   * Returns an instance of the data.
   */
  T get();
}
