/*
 * Keeps the last heartbeat time for each key in a private SharedPreferences file. One lazily
 * created process-wide instance holds it, and its checks are synchronized on that instance so
 * read-then-write pairs do not interleave.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

class HeartBeatStorage {

  private static HeartBeatStorage instance;
  private final SharedPreferences prefs;

  private HeartBeatStorage(Context context) {
    this.prefs = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
  }

  /**
   * The first caller's Context builds the instance; contexts passed on later calls are not used.
   */
  static synchronized HeartBeatStorage getInstance(Context ctx) {
    if (instance == null) {
      instance = new HeartBeatStorage(ctx);
    }
    return instance;
  }

  synchronized boolean checkGlobal(long now) {
    return checkAndRecord("fire-global", now);
  }

  // Stores now and returns true when the key is new or its last time is at least a day old.
  synchronized boolean checkAndRecord(String key, long now) {
    if (prefs.contains(key)) {
      long past = prefs.getLong(key, -1);
      // DAY_IN_MILLIS is 86,400,000, so a time stored at 1,000 is due again at 86,401,000 or
      // later. apply writes asynchronously, but the in-memory preferences already hold the new
      // value for the next check.
      if (now - past >= DateUtils.DAY_IN_MILLIS) {
        prefs.edit().putLong(key, now).apply();
        return true;
      }
      return false;
    }

    prefs.edit().putLong(key, now).apply();
    return true;
  }
}
