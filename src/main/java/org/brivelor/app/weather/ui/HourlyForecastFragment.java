/*
 * Shows an hourly forecast list for one grid point and one day, read from
 * WeatherProvider.DISTRICT_FORECAST_URI. newInstance stores xpos, ypos and day_filter in the
 * arguments. onCreateView looks up the ListView only when arguments exist, and onActivityCreated
 * attaches HourlyForecastAdapter and starts the loader. onCreateLoader builds its selection from
 * those same arguments. The adapter formats each loaded row into time, temperature colored by
 * value, humidity, rain chance, wind, rain amount and a sky icon picked for day or night.
 */
package org.brivelor.app.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.ThemeHelper;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.weather.R;

/**
 * 지역별 시간대 일기 예보 ........................
 */
public class HourlyForecastFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "e";

    private ListView listView;
    private HourlyForecastAdapter adapter;

    public HourlyForecastFragment() {
    }


    /**
     * gridX and gridY are kept as strings and compared as quoted text in the query, while day is
     * compared as a number.
     */
    public static HourlyForecastFragment newInstance(String gridX, String gridY, int day) {

        HourlyForecastFragment fragment = new HourlyForecastFragment();
        Bundle args = new Bundle();
        args.putString("xpos", gridX);
        args.putString("ypos", gridY);
        args.putInt("day_filter", day);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listView stays null when there were no arguments, and then no adapter is attached.
        if(listView != null) {
            this.adapter = new HourlyForecastAdapter(getActivity(), null, 0);
            this.listView.setAdapter(this.adapter);
        }

        initLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hour_forecast, container, false);

        if(getArguments() != null) {

            this.listView = (ListView)view.findViewById(R.id.listview);
        }

        return view;
    }

    private void initLoader() {

        LoaderManager lm = getLoaderManager();

        if(getArguments() != null) {

            Loader loader = lm.getLoader(HOURLY_LOADER_ID);

            // The first call creates the loader; later calls restart it so the forecast is queried
            // again.
            if(loader == null) {
                lm.initLoader(HOURLY_LOADER_ID, getArguments().getBundle("bundle"), this);
            }

            else {
                lm.restartLoader(HOURLY_LOADER_ID, getArguments().getBundle("bundle"), this);
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args) {

        // Casting sequence to Integer sorts the rows numerically, so 10 follows 9 instead of 1.
        // The trailing limit 8 keeps only the first eight rows when the provider places this text
        // after ORDER BY.
        String sortOrder = String.format("cast (%s as Integer) ASC limit 8", "sequence");

        Bundle bundle = getArguments();
        int day = bundle.getInt("day_filter");

        String gridX = "-1";
        String gridY = "-1";
        if(bundle != null) {
            gridX = bundle.getString("xpos");
            gridY = bundle.getString("ypos");
        }

        // Example: xpos 10, ypos 20 and day 1 give xpos='10' AND ypos='20' AND day=1.
        String selection = String.format("%s='%s' AND %s='%s' AND %s=%d",
                "xpos", gridX, "ypos", gridY, "day", day);

        return new CursorLoader(getActivity(), WeatherProvider.DISTRICT_FORECAST_URI,
                null, selection,
                null, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // changeCursor also closes the cursor shown before.
        this.adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public static final int HOURLY_LOADER_ID = 1000;

    private class HourlyForecastAdapter extends CursorAdapter {


        HourlyForecastAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = getActivity().getLayoutInflater().inflate(R.layout.item_list_hourly_weather, null);

            HourlyViewHolder holder = new HourlyViewHolder();
            holder.ampmText = (TextView) view.findViewById(R.id.ampm);
            holder.hourText = (TextView) view.findViewById(R.id.hour);
            holder.tempText = (TextView) view.findViewById(R.id.temp);
            holder.windText = (TextView) view.findViewById(R.id.wind);
            holder.humidityText = (TextView) view.findViewById(R.id.humidity);
            holder.rainAmountText = (TextView) view.findViewById(R.id.rain_amnt);
            holder.probabilityText = (TextView) view.findViewById(R.id.probability);
            holder.icon = (ImageView)view.findViewById(R.id.icon);

            view.setTag(holder);
            return view;
        }

        @SuppressLint({"DefaultLocale", "SetTextI18n"})
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            HourlyViewHolder holder = (HourlyViewHolder) view.getTag();

            String hour = cursor.getString(cursor.getColumnIndex("repo_hour"));
            int temp = cursor.getInt(cursor.getColumnIndex("cur_temp"));
            String humidity = cursor.getString(cursor.getColumnIndex("humidity"));
            String rainProb = cursor.getString(cursor.getColumnIndex("rain_prob"));
            String wind = cursor.getString(cursor.getColumnIndex("wind_desc_kor"));
            String windSpeed = cursor.getString(cursor.getColumnIndex("wind_speed"));
            String rainState = cursor.getString(cursor.getColumnIndex("rain_stat"));
            String rainAmount = cursor.getString(cursor.getColumnIndex("rain_amnt"));
            String sky = cursor.getString(cursor.getColumnIndex("sky_stat"));

            // repo_hour must parse as an integer; a non-numeric value throws NumberFormatException
            // here.
            int hourOfDay = Integer.parseInt(hour);

            holder.ampmText.setText(DateUtil.amPmLabel(hourOfDay));
            // %2d pads a one-digit hour with a leading space so the hours line up, e.g. 9 becomes
            // " 9".
            holder.hourText.setText(String.format("%2d 시", DateUtil.to12Hour(hourOfDay)));
            holder.tempText.setText(temp + "\u00B0");

            holder.tempText.setTextColor(WeatherUtils.colorForTemperature(temp));

            holder.humidityText.setText(humidity + "%");
            holder.probabilityText.setText(rainProb + "%");

            // Wind direction text, then the speed with one decimal, then the m/s sign; a stored
            // speed of "3" shows as 3.0. A non-numeric speed throws NumberFormatException.
            String windLabel = wind +
                    String.format("%.1f", Double.parseDouble(windSpeed)) +
                    "\u33A7";

            holder.windText.setText(windLabel);

            // Shows the absolute value with one decimal and the mm sign, so a stored -1 shows as
            // 1.0.
            holder.rainAmountText.setText(String.format("%.1f\u339C", Math.abs(Double.parseDouble(rainAmount))));

            // The night flag, derived from the hour, picks the night variant of the sky and rain
            // icon.
            boolean night = WeatherIcons.isNightHour(hour);
            WeatherIcons.setIconViewByCode(context, holder.icon, sky, rainState, night);

            // The icon background follows the theme saved in the app preferences.
            holder.icon.setBackgroundResource(ThemeHelper.getRoundDrawable(AppPrefs.getThemeType(getActivity())));
        }
    }

    /**
     * Holds the row's views, found once in newView and reused in every bindView.
     */
    private static class HourlyViewHolder {

        TextView ampmText;
        TextView hourText;
        TextView tempText;
        TextView windText;
        TextView humidityText;
        TextView rainAmountText;
        TextView probabilityText;

        ImageView icon;
    }

}
