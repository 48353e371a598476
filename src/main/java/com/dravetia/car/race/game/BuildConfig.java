package com.dravetia.car.race.game;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dravetia.car.race.game";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 759;
    public static final String VERSION_NAME = "1.11.2";
}
