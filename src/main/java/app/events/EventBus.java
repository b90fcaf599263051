package app.events;

import java.util.concurrent.Executor;

/**
 * Registers subscribers for events of a given type.
 */
public interface EventBus {

  /**
   * Registers a subscriber for events with a specific type.
   *
   * @param type       the payload type that the subscriber should handle
   * @param executor   executor to run the subscriber on.
   * @param subscriber the {@link Subscriber} that will handle the events
   * @param <T>        the payload type of the subscriber
   */
  <T> void subscribe(Class<T> type, Executor executor, Subscriber<? super T> subscriber);

}
