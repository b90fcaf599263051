package app.heartbeat;

/**
 * Exposes information on active heart beats.
 *
 */
public interface HeartBeatInfo {

  /**
   * Which heartbeats were due at a check.
   * NONE is no heartbeat since the last check.
   * SDK is the heartbeat of the checked tag.
   * GLOBAL i.e. "fire-global".
   * COMBINED i.e. "fire-global" and the checked tag.
   */
  enum HeartBeatResult {
    /**
     * The numbers add up: COMBINED (3) equals SDK (1) plus GLOBAL (2).
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);
    private final int value;

    private HeartBeatResult(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Checks if the tag has been beat in the day.
   *
   * @param heartBeatTag The tag to check
   * @return A result indicating if the tag, global, and combined heart beats occurred.
   */
  HeartBeatResult checkHeartBeat(String heartBeatTag);
}
