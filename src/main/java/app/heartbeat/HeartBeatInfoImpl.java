/*
 * Reports which daily heartbeats are due for a tag. Each check stamps the current time for the tag
 * and for the shared "fire-global" key in the process-wide HeartBeatStorage. It then combines the
 * two yes/no answers into a HeartBeatResult.
 */
package app.heartbeat;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

/**
 * Default {@link HeartBeatInfo} backed by {@link HeartBeatStorage}.
 */
public class HeartBeatInfoImpl implements HeartBeatInfo {

  private HeartBeatStorage storage;

  HeartBeatInfoImpl(Context context) {
    this.storage = HeartBeatStorage.getInstance(context);
  }

  public static Component<HeartBeatInfo> createComponent() {
    Component.Builder builder = Component.builder(HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.factory(HeartBeatFactory.getInstance());
    return builder.build();
  }

  @Override
  public HeartBeatResult checkHeartBeat(String heartBeatTag) {
    long now = System.currentTimeMillis();
    // Both storage calls always run, so each key is stamped even when the other is not due. On
    // fresh storage, a first call with tag "a" gives COMBINED, a second call within a day gives
    // NONE, and a new tag "b" then gives SDK.
    boolean isSdkHeartBeatReadAndUpdated = storage.checkAndRecord(heartBeatTag, now);
    boolean isGlobalHeartBeatReadAndUpdated = storage.checkGlobal(now);

    if (isSdkHeartBeatReadAndUpdated && isGlobalHeartBeatReadAndUpdated) {
      return HeartBeatResult.COMBINED;
    } else if (isGlobalHeartBeatReadAndUpdated) {
      return HeartBeatResult.GLOBAL;
    } else if (isSdkHeartBeatReadAndUpdated) {
      return HeartBeatResult.SDK;
    } else  {
      return HeartBeatResult.NONE;
    }
  }
}
