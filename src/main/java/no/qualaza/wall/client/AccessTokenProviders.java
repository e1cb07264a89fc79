package no.qualaza.wall.client;

public final class AccessTokenProviders {
  /**
   * Static helper that only forwards to the provider's get.
   */
  public static Object get(AccessTokenProvider provider) {
    return provider.get();
  }
}
