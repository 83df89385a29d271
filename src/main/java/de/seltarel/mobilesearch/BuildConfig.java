package de.seltarel.mobilesearch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.seltarel.android.apps.argussearch.production";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 4003;
  public static final String VERSION_NAME = "0.4.0.3";
  public static final String FILE_PROVIDER_AUTHORITY = "de.seltarel.android.apps.argussearch.production.fileProviderAuthority";
}
