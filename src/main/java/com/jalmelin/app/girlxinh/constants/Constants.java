/*
 * Shared integer codes (HOME, DETAIL, FULL), string keys grouped under Extra, and a developer-mode
 * flag under Config.
 */
package com.jalmelin.app.girlxinh.constants;

public final class Constants {
  public static final int HOME = 1;

  public static final int DETAIL = 2;

  public static final int FULL = 3;

  public static class Extra {
    public static final String IMAGE_POSITION = "IMAGE_POSITION";

    public static final String NUMBER_IMAGE = "NUMBER_IMAGE";

    public static final String TITLE = "TITLE";
  }


  public static class Config {
    public static final boolean DEVELOPER_MODE = false;
  }
}
