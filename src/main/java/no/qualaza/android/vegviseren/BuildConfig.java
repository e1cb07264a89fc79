package no.qualaza.android.vegviseren;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "no.qualaza.android.vegviseren";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_BRANCH = "dev";
  public static final String BUILD_NUMBER = "0d88d03";
  public static final String BUILD_DATE = "2025-01-08 10:21:05";
  public static final String SERVER_URL = "https://server.example/api/v3";
  public static final String SERVER_PUB_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwExs4IKPxUgDfu5YHzSgHMzViRAi0b9UfYXReNfr2HT2A4TW9ThmmkK8fd4O/YvleSEME/ScOQzXD3VR2t+NDwi0gBTdh5tv0Owjd7JIh8DLxmAXbItHe48C3SMcuukwg00Avo4b8BI0roc7YKl0nGmaeQS8Yay4oNQyusXDtuPgHFNnRor4m8fBsE6o6bLGUngUwhBdom0Ti4XFMdr9TJY8o3EtKw+2yMH3caLCqmzo0PAsFu/yHF8SaC2JaecL/fv/NJO9xpKP2jsYSdLnx6RbLYcvZUDRTjYjjP22TzdNm5GNZ0HOZFSTPon4PesDABXwUNzerveQDsvrMNmsjwIDAQAB";
  public static final int VERSION_CODE = 101;
  public static final String VERSION_NAME = "2025.1";
}
