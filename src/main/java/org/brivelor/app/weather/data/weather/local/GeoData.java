/*
 * Holds a latitude and longitude as doubles; toString prints both with %f, to six decimals.
 */
package org.brivelor.app.weather.data.weather.local;

import android.annotation.SuppressLint;

public class GeoData {
    public double lat, lng;

    public @Override @SuppressLint("DefaultLocale") String toString() {
        return String.format("GeoData lat : %f, lng : %f",
                lat, lng);
    }
}
