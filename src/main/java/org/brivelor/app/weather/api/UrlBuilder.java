package org.brivelor.app.weather.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the feed URLs. Query values are URL-encoded as UTF-8 (station names are Korean).
 */
public class UrlBuilder {

    public static final String WEATHER_HOST = "http://weather.example";
    public static final String AIR_HOST = "http://air.example";
    public static final String ICON_HOST = "http://icons.example";

    private static final String[] AIR_MAP_TYPES = {"pm10", "pm25", "o3"};

    private UrlBuilder() {
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static String getCurrentWeatherUrl(String x, String y) {
        return WEATHER_HOST + "/grid/current.xml?x=" + encode(x) + "&y=" + encode(y);
    }

    public static String getForecastWcUrl(String x, String y) {
        return WEATHER_HOST + "/grid/wc.xml?x=" + encode(x) + "&y=" + encode(y);
    }

    public static String getForecastWlUrl(String x, String y) {
        return WEATHER_HOST + "/grid/wl.xml?x=" + encode(x) + "&y=" + encode(y);
    }

    public static String getWsUrl(String tempCode) {
        return WEATHER_HOST + "/mid/city.xml?code=" + encode(tempCode);
    }

    public static String getForecastWsUrl(String infoCode) {
        return WEATHER_HOST + "/mid/land.xml?code=" + encode(infoCode);
    }

    /** A brief code answers the weekly outlook; a station name answers its readings. */
    public static String getAirInfoUrl(String key) {
        return AIR_HOST + "/info.xml?key=" + encode(key);
    }

    public static String getStationDustUrl(String station) {
        return AIR_HOST + "/station.xml?name=" + encode(station);
    }

    /** mapType 0 = PM10, 1 = PM2.5, 2 = O3. */
    public static String getAirPollutionUrl(int mapType) {
        return AIR_HOST + "/province.xml?type=" + AIR_MAP_TYPES[mapType];
    }

    public static String getAirImageUrl() {
        return AIR_HOST + "/images.json";
    }

    public static String getWeatherBackgroundUrl() {
        return ICON_HOST + "/weather/background.xml";
    }
}
