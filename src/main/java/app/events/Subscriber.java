package app.events;

/**
 * Handles dispatched event payloads.
 *
 * @param <T> the payload type
 */
public interface Subscriber<T> {

  /**
   * Called when an event is dispatched.
   *
   * @param payload the dispatched payload
   */
  void onEvent(EventPayload<T> payload);
}
