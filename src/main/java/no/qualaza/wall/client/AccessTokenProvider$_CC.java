package no.qualaza.wall.client;

public final class AccessTokenProvider$_CC {
  /**
   * Static companion that only forwards to the instance get.
   */
  public static Object $default$get(AccessTokenProvider _this) {
    return _this.get();
  }
}
