package org.brivelor.app.weather.ui;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.service.CountryWeatherDownloadService;
import org.brivelor.weather.R;

/**
 * 전국 날씨 표 fragment. The rows are the current_weather records that
 * CountryWeatherDownloadService stores, joined with their province. Without a "province" argument
 * every city is listed and a tap reports the row's province to the host; with one (see
 * ProvinceWeatherFragment) only that province's cities are listed.
 */
public class CountryWeatherFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "CountryWeatherFragment";

    public static final int CITY_LOADER_ID = 1;

    private ListView listView;
    private CityAdapter adapter;
    private View emptyView;

    public CountryWeatherFragment() {
    }

    public interface CountryWeatherListener {
        void onProvinceSelected(String province);
    }

    private String getProvince() {
        return getArguments() == null ? null : getArguments().getString("province");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_country_weather, container, false);
        emptyView = view.findViewById(android.R.id.empty);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the nationwide table opens a province.
                if (getProvince() == null) {
                    Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                    String province = cursor.getString(cursor.getColumnIndex("province"));
                    ((CountryWeatherListener) getActivity()).onProvinceSelected(province);
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new CityAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);

        getLoaderManager().initLoader(CITY_LOADER_ID, null, this);

        // The service downloads only when the stored table is stale; the refresh action forces it.
        if (getProvince() == null) {
            CountryWeatherDownloadService.enqueueCountries(getActivity(), false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String province = getProvince();

        String where = null;
        String[] whereArgs = null;
        if (province != null) {
            where = "c.province=?";
            whereArgs = new String[]{province};
        }

        return new CursorLoader(getActivity(), WeatherProvider.CURRENT_URI,
                null, where, whereArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        adapter.changeCursor(data);

        if (data != null && data.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    private static class CityAdapter extends CursorAdapter {

        LayoutInflater inflater;

        CityAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = inflater.inflate(R.layout.item_list_country_weather, parent, false);

            CityViewHolder holder = new CityViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.cityText = (TextView) view.findViewById(R.id.city);
            holder.provinceText = (TextView) view.findViewById(R.id.province);
            holder.descText = (TextView) view.findViewById(R.id.desc);
            holder.tempText = (TextView) view.findViewById(R.id.temp);
            holder.rainText = (TextView) view.findViewById(R.id.rain);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            CityViewHolder holder = (CityViewHolder) view.getTag();

            holder.cityText.setText(cursor.getString(cursor.getColumnIndex("city")));
            holder.provinceText.setText(cursor.getString(cursor.getColumnIndex("province")));
            holder.descText.setText(cursor.getString(cursor.getColumnIndex("desc")));
            holder.tempText.setText(cursor.getString(cursor.getColumnIndex("temp")) + "\u00B0");
            holder.rainText.setText(cursor.getString(cursor.getColumnIndex("rain")));

            // The map's icon codes ("01".."18") are full codes, not pairs.
            WeatherIcons.setIconView(context, holder.icon, cursor.getString(cursor.getColumnIndex("icon")), false);
        }
    }

    private static class CityViewHolder {

        ImageView icon;
        TextView cityText;
        TextView provinceText;
        TextView descText;
        TextView tempText;
        TextView rainText;
    }
}
