package org.brivelor.app.weather;

/**
 * Build-time switches. The debug and logging flags stay off in a release.
 */
public class AppConfig {
    public static final boolean debug = false;
    public static final boolean VERBOSE = false;
    public static final boolean debugService = false;
    public static final boolean debugWeather = false;
    public static final boolean debugWidget = false;

    // Air info downloads run only while this is on.
    public static final boolean AIR_INFO = true;
    public static final boolean SWIPE_REFRESH = true;
    public static final boolean skipPlayCheck = false;

    // Location requests go through the foreground WeatherLocationService instead of LocationRequestService.
    public static final boolean useWeatherLocationService = true;
}
