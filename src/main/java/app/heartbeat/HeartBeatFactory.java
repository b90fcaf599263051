/*
 * Supplies the heartbeat component: one shared factory instance takes the container's Context and
 * returns a HeartBeatInfoImpl. HeartBeatInfoImpl.createComponent registers it and declares Context
 * as the required dependency.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class HeartBeatFactory implements ComponentFactory {

  private static final HeartBeatFactory INSTANCE = new HeartBeatFactory();

  private HeartBeatFactory() {
  }

  public static ComponentFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public Object create(ComponentContainer container) {
    return new HeartBeatInfoImpl(container.get(Context.class));
  }
}
