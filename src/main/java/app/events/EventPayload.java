package app.events;

/**
 * A dispatched event payload, as handed to a {@link Subscriber}.
 *
 * @param <T> the payload type
 */
public final class EventPayload<T> {

  private final T payload;

  public EventPayload(T payload) {
    this.payload = payload;
  }

  /**
   * Returns the dispatched payload.
   */
  public T getPayload() {
    return payload;
  }
}
