package com.jalvomex.editor.slideshow.songs.record.album;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalvomex.editor.slideshow.songs.record.album";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.videoapp.example/";
  public static final String AI_SERVICE_URL = "https://ai.videoapp.example/";
  public static final String channelName = "googleplay";
  public static final String ENJOY_CHANNEL_NAME = "GOOGLEPLAY";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "3.0.3.1";
}
