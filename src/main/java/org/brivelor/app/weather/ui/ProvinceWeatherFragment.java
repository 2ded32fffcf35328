package org.brivelor.app.weather.ui;

import android.os.Bundle;

/**
 * 도별 날씨: the cities of one province, in the same table as CountryWeatherFragment.
 */
public class ProvinceWeatherFragment extends CountryWeatherFragment {

    public ProvinceWeatherFragment() {
    }

    public static ProvinceWeatherFragment newInstance(String province) {
        ProvinceWeatherFragment fragment = new ProvinceWeatherFragment();
        Bundle args = new Bundle();
        args.putString("province", province);
        fragment.setArguments(args);
        return fragment;
    }
}
