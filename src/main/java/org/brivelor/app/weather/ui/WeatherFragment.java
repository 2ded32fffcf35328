/*
 * Shows the weather for one location described by the fragment's argument Bundle: current
 * conditions, hourly forecast cells, a week list, a temperature graph and an air-quality card.
 * `onActivityCreated` and `applyFavorite` start six cursor loaders through `initLoader`. Each
 * loader's query is built in `onCreateLoader` from the argument keys. `onLoadFinished` dispatches
 * each result by loader id: it first toggles the matching panels, then calls a binder that fills
 * the views cached by `bindViews`. Hourly binding also rebuilds the first two week rows and the
 * graph, and week info and temperature results fill the remaining week rows. The host activity
 * must implement `OnWeatherActionListener`, which receives refresh requests and detail selections.
 */
package org.brivelor.app.weather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AirPrefs;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.ThemeHelper;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.air.columns.AirColumns;
import org.brivelor.app.weather.data.air.db.AirProvider;
import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.app.weather.data.holder.DayHolder;
import org.brivelor.app.weather.data.holder.HourHolder;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.DailyForecast;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.service.AirInfoDownloadService;
import org.brivelor.app.weather.service.WeatherLocationService;
import org.brivelor.app.weather.ui.dialog.ChoiceDialogFragment;
import org.brivelor.app.weather.ui.dialog.WhoLevelHelpDialog;
import org.brivelor.app.weather.ui.widget.GraphView;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.weather.R;

/**
 * Every loader query and binder reads its values from the arguments Bundle: xpos, ypos, info_code,
 * temp_code, brief_code, loc_prov, loc_city and loc_dist. The fragment therefore expects to be
 * created through newInstance with those keys present.
 */
public class WeatherFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * All log output from this class is written under this tag.
     */
    private static final String TAG = "g";

    private TextView cityText;
    private TextView districtText;
    private TextView reportDateText;
    private TextView reportTimeText;
    private View debugPanel;
    private TextView tempText;
    private TextView descText;
    private TextView rainText;
    private TextView windText;
    private TextView humidityText;
    private ViewGroup hourlyContainer;
    private ViewGroup weekContainer;
    /**
     * Assigned in onAttach from the hosting context. It receives swipe refresh requests and the
     * detail Bundles built by the hourly cells and the day buttons.
     */
    private OnWeatherActionListener listener;
    private View weatherSourceView;
    private TextView weekBriefText;
    private GraphView graphView;
    private View graphPanel;
    private TextView airStationText;
    /**
     * Both fields are overwritten each time bindAirInfo shows a row, with that row's station and
     * its trimmed time text.
     */
    private String stationName;
    private String dataTime;
    private CardView airInfoCard;
    private ImageView weatherImage;
    /**
     * Set by bindWeekForecast from the hourly records and read by toggleWeekPanel. When it is
     * true, the second week child follows the week panel's visibility instead of only the hourly
     * panel's.
     */
    private boolean isWeekEmpty = false;
    /**
     * Only assigned by setupRefreshLayout when AppConfig.SWIPE_REFRESH is set, and otherwise stays
     * null. That is why setRefreshing checks the same flag before touching it.
     */
    private SwipeRefreshLayout refreshLayout;
    private TextView sensibleTempText;
    private View sensibleTempPanel;
    private View mainTextPanel;

    /**
     * The given Bundle becomes the fragment arguments. applyFavorite later writes new location
     * values into the Bundle returned by getArguments, so loaders created after that see the new
     * values.
     */
    public static WeatherFragment newInstance(Bundle data) {
        WeatherFragment fragment = new WeatherFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the Fragment attaches the returned view to the container
        // itself.
        View contentView = inflater.inflate(
                R.layout.fragment_main_weather_vertical, container, false);
        // The order matters: bindViews must run first, because updateLocationTitle writes to
        // cityText and districtText, and setupClickListeners sets a listener on weatherSourceView,
        // which bindViews assigns.
        bindViews(contentView);
        updateLocationTitle();
        setupClickListeners(contentView);
        return contentView;
    }

    /**
     * Counts taps on the weather source view. It is reset after the debug panel opens and in
     * onPause.
     */
    private int debugTapCount = 0;

    @SuppressLint("SdCardPath")
    private void setupClickListeners(View root) {
        // Import copies /sdcard/trash/ into the app's data directory under /data/data/<package>/,
        // and export copies that data directory to /sdcard/trash/. The buttons live inside
        // debugPanel, which is only made visible by the tap sequence below.
        debugPanel = root.findViewById(R.id.debug);
        root.findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtil.ensureDirectory("/sdcard/trash");
                FileUtil.copyDirectory("/sdcard/trash/",
                        "/data/data/" + getActivity().getPackageName() + "/");
            }
        });
        root.findViewById(R.id.export_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileUtil.ensureDirectory("/sdcard/tmp/trash");
                FileUtil.copyDirectory("/data/data/" + getActivity().getPackageName() + "/",
                        "/sdcard/trash/");
            }
        });
        weatherSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter rises on every tap, but the panel only appears in debug builds when
                // the count is exactly 20. Resetting to 0 then means another 20 taps are needed;
                // in non-debug builds only onPause resets it.
                debugTapCount++;
                // The panel copies between shared storage and the app's own files: debug builds only.
                if (AppConfig.debug && debugTapCount == 20) {
                    debugPanel.setVisibility(View.VISIBLE);
                    debugTapCount = 0;
                }
            }
        });
        // In debug builds, tapping the current weather block asks WeatherLocationService for a
        // location request with the arguments 0 and false.
        if (AppConfig.debug) {
            root.findViewById(R.id.root_current).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WeatherLocationService.startLocationRequest(getContext(), 0, false);
                }
            });
        }
    }

    /**
     * Caches the view references used by every binder. The air views are looked up only when
     * AppConfig.AIR_INFO is set; otherwise airStationText and airInfoCard stay null.
     */
    private void bindViews(View root) {
        cityText = (TextView) root.findViewById(R.id.current_city);
        districtText = (TextView) root.findViewById(R.id.current_district);
        reportDateText = (TextView) root.findViewById(R.id.current_report_date);
        reportTimeText = (TextView) root.findViewById(R.id.current_report_time);
        tempText = (TextView) root.findViewById(R.id.current_temp);
        descText = (TextView) root.findViewById(R.id.current_desc);
        rainText = (TextView) root.findViewById(R.id.current_rain);
        humidityText = (TextView) root.findViewById(R.id.current_humidity);
        windText = (TextView) root.findViewById(R.id.current_wind);
        hourlyContainer = (ViewGroup) root.findViewById(R.id.hourly_forecast_scroll);
        weekContainer = (ViewGroup) root.findViewById(R.id.root_week_weather);
        weekBriefText = (TextView) root.findViewById(R.id.week_brief);
        graphView = (GraphView) root.findViewById(R.id.graph);
        graphPanel = root.findViewById(R.id.root_graph);
        weatherSourceView = root.findViewById(R.id.weather_source);
        weatherImage = (ImageView) root.findViewById(R.id.image_weather);
        sensibleTempText = (TextView) root.findViewById(R.id.sensible_temperature);
        sensibleTempPanel = root.findViewById(R.id.sensible_temperature_panel);
        if (AppConfig.AIR_INFO) {
            airStationText = (TextView) root.findViewById(R.id.air_station);
            airInfoCard = (CardView) root.findViewById(R.id.root_airinfo);
            // Tapping the air card starts a debug download through AirInfoDownloadService.
            airInfoCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AirInfoDownloadService.startDebugDownload(getActivity());
                }
            });
        }

        // The map button first shows a choice dialog, and only a result of 1 opens AirMapActivity;
        // any other result just closes the dialog.
        root.findViewById(R.id.air_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                ChoiceDialogFragment chooser = ChoiceDialogFragment.newInstance(
                        R.string.title_expect_model, R.string.summary_expect_model);
                chooser.setListener(new ChoiceDialogFragment.OnChoiceListener() {
                    @Override
                    public void onChoice(int result) {
                        if (result == 1) {
                            AirMapActivity.start(getActivity());
                        }
                    }
                });
                // The tags "map" and "air_help" name the dialogs inside the fragment manager.
                chooser.show(getFragmentManager(), "map");
            }
        });
        root.findViewById(R.id.air_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhoLevelHelpDialog.newInstance().show(getFragmentManager(), "air_help");
            }
        });
        mainTextPanel = root.findViewById(R.id.panel_main_text);
        // Swipe to refresh is wired only when the flag is set, which keeps refreshLayout null
        // otherwise.
        if (AppConfig.SWIPE_REFRESH) {
            setupRefreshLayout(root);
        }
    }

    /*
     * SwipeRefreshLayout
     */

    private void setupRefreshLayout(View root) {
        // Finds the refresh layout and sets its spinner colours and refresh callback.
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_layout);
        // The progress spinner cycles through these six colours in order.
        refreshLayout.setColorSchemeResources(R.color.red_500, R.color.green_500,
                R.color.blue_500, R.color.orange_500, R.color.purple_500, R.color.lime_500);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the spinner on right away. Nothing in this class turns it off, so the host
                // must call setRefreshing(false) when its refresh completes.
                refreshLayout.setRefreshing(true);
                // Without a listener the spinner is shown but no refresh is requested.
                if (listener != null) {
                    listener.onRefreshRequested();
                    if (AppConfig.VERBOSE) {
                        Log.e(TAG, "SwipeRefresh called...");
                    }
                }
            }
        });
    }

    /**
     * Posts the change through the layout's message queue, so it runs on the UI thread even when
     * called from elsewhere. The flag check avoids the null refreshLayout when swipe refresh is
     * disabled.
     */
    public void setRefreshing(final boolean refreshing) {
        if (AppConfig.SWIPE_REFRESH) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(refreshing);
                }
            });
        }
    }

    /**
     * Intentionally empty public method; calling it has no effect.
     */
    public void noOp() {
        //Do nothing...
    }

    /*
     * Fragment lifecycle
     */

    interface OnWeatherActionListener {
        /**
         * onWeatherSelected gets a Bundle with xpos, ypos, day_filter, loc_dist and dataTime. Both
         * hourly cell taps and day "more" buttons build it with the same keys. onRefreshRequested
         * comes from the swipe gesture.
         */
        void onWeatherSelected(Bundle args);
        void onRefreshRequested();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails here: the cast error is rethrown with
        // a message naming the context.
        try {
            listener = (OnWeatherActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loaders start here because onCreateLoader needs getActivity() for each CursorLoader and
        // reads the arguments, both of which are in place by this point.
        super.onActivityCreated(savedInstanceState);
        initLoader(CURRENT_LOADER);
        initLoader(HOURLY_LOADER);
        initLoader(WEEK_INFO_LOADER);
        initLoader(WEEK_TEMP_LOADER);
        initLoader(WEEK_BRIEF_LOADER);
        initLoader(AIRINFO_LOADER);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /*
     *  Content update
     */

    public void applyFavorite(Favorite favorite) {
        // A null favorite is logged and ignored, and a fragment without arguments is left
        // unchanged. Otherwise the favorite is written into the existing arguments. When the
        // fragment is added, the title is refreshed and all six loaders restart with the new keys.
        // When it is not added, the new values take effect once onActivityCreated starts the
        // loaders.
        if (favorite == null) {
            Logger.log(TAG, "New favorite location is null...");
            return;
        }
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        favorite.toBundle(args);
        if (isAdded()) {
            updateLocationTitle();
            initLoader(CURRENT_LOADER);
            initLoader(HOURLY_LOADER);
            initLoader(WEEK_INFO_LOADER);
            initLoader(WEEK_TEMP_LOADER);
            initLoader(WEEK_BRIEF_LOADER);
            initLoader(AIRINFO_LOADER);
        }
    }

    /*
     *  Loader Callback
     */
    private static final int CURRENT_LOADER = 1001;
    /**
     * Each loader has its own id. onLoadFinished dispatches on these ids, and initLoader uses them
     * to decide between starting and restarting a loader.
     */
    private static final int HOURLY_LOADER = 1003;
    private static final int WEEK_INFO_LOADER = 1004;
    private static final int WEEK_TEMP_LOADER = 1005;
    private static final int WEEK_BRIEF_LOADER = 1006;
    private static final int AIRINFO_LOADER = 1007;

    private void initLoader(int id) {
        Logger.logCall(TAG);
        // An existing loader is restarted so that onCreateLoader runs again with the current
        // arguments. Calling initLoader on an existing id would reuse the old loader and its old
        // query.
        Loader<Cursor> loader = getLoaderManager().getLoader(id);
        if (loader == null) {
            getLoaderManager().initLoader(id, null, this);
        } else {
            getLoaderManager().restartLoader(id, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Logger.logCall(TAG);
        // Without arguments no loader is created, and null is returned for every id.
        Bundle data = getArguments();
        if (data == null) {
            Logger.log(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> EMPTY BUNDLE. No MORE PROCESSING");
            return null;
        }
        // Keys that are absent come back as null, and String.format writes them as the text null.
        // For example, a missing info_code gives the clause code='null'.
        String xpos = data.getString("xpos");
        String ypos = data.getString("ypos");
        String infoCode = data.getString("info_code");
        String tempCode = data.getString("temp_code");
        String briefCode = data.getString("brief_code");
        switch (id) {
            case CURRENT_LOADER:
                return createCurrentLoader(xpos, ypos);
            case HOURLY_LOADER:
                return createHourlyLoader(xpos, ypos);
            case WEEK_INFO_LOADER:
                return createWeekInfoLoader(infoCode);
            case WEEK_TEMP_LOADER:
                return createWeekTempLoader(tempCode);
            case WEEK_BRIEF_LOADER:
                return createWeekBriefLoader(briefCode);
            case AIRINFO_LOADER:
                // The air loader gets the whole Bundle, because it needs the province, city and
                // district names rather than grid or code values.
                return createAirLoader(getArguments());
        }
        // An id outside the six constants gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The binders call getActivity, getResources and getArguments. After detaching they cannot
        // do that, so late results are dropped.
        if (!isAdded()) {
            Log.e(TAG, ">>>>>>>>>>>>> This fragment is not attached....Oooops. <<<<<<<<<<<<<<");
            return;
        }
        final int id = cursorLoader.getId();
        // For example, a null cursor or zero rows gives false. The matching panels are then hidden
        // before the binder, which makes its own empty check, runs.
        boolean hasValidData = ((cursor != null) && cursor.getCount() > 0);
        switch (id) {
            case CURRENT_LOADER:
                // Panels are toggled before binding, so the binder fills views that are already
                // visible.
                toggleCurrentPanel(hasValidData);
                bindCurrentWeather(cursor);
                break;
            case HOURLY_LOADER:
                toggleHourlyPanel(hasValidData);
                bindHourlyForecast(cursor);
                break;
            case WEEK_INFO_LOADER:
                // All three week loaders toggle the same week panel, so whichever finishes last
                // decides its visibility.
                toggleWeekPanel(hasValidData);
                bindWeekWeather(cursor);    // icon
                break;
            case WEEK_TEMP_LOADER:
                toggleWeekPanel(hasValidData);
                bindWeekTemps(cursor);  // temperatures
                break;
            case WEEK_BRIEF_LOADER:
                toggleWeekPanel(hasValidData);
                bindWeekBrief(cursor);
                break;
            case AIRINFO_LOADER:
                toggleAirPanel(hasValidData);
                bindAirInfo(cursor);
                break;
        }
    }

    /**
     * Nothing is released here, so the views keep the last bound values.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    private Loader<Cursor> createCurrentLoader(String xpos, String ypos) {
        // The values are inserted without quotes. For example, xpos "10" and ypos "20" give
        // xpos=10 AND ypos=20.
        String where = String.format("%s=%s AND %s=%s",
                "xpos", xpos, "ypos", ypos);
        return new CursorLoader(getActivity(),
                WeatherProvider.DISTRICT_CURRENT_URI,
                null, where, null, null);
    }

    private Loader<Cursor> createHourlyLoader(String xpos, String ypos) {
        // The cast makes "10" sort after "9" rather than between "1" and "2". The appended limit
        // keeps the result to at most nine rows, which bindHourlyForecast spreads over eight
        // cells.
        String sort = String.format("cast (%s as Integer) ASC limit 9", "sequence");
        // Here the values are quoted, so xpos "10" and ypos "20" give xpos='10' AND ypos='20'.
        String where = String.format("%s='%s' AND %s='%s'",
                "xpos", xpos, "ypos", ypos);
        return new CursorLoader(getActivity(),
                WeatherProvider.DISTRICT_FORECAST_URI,
                null, where, null, sort);
    }

    private Loader<Cursor> createWeekInfoLoader(String code) {
        Uri uri = WeatherProvider.WEEK_INFO_URI;
        // Sorting by sequence delivers the days in order, which bindWeekWeather maps onto week
        // children 2 to 7.
        String where = String.format("%s='%s'", "code", code);
        String sort = String.format("%s ASC", "sequence");
        return new CursorLoader(getActivity(), uri, null, where, null, sort);
    }

    private Loader<Cursor> createWeekTempLoader(String code) {
        Uri uri = WeatherProvider.WEEK_TEMP_URI;
        // This uses the same code filter and sequence order as the info loader, so row i of both
        // cursors lands in the same week child.
        String where = String.format("%s='%s'", "code", code);
        String sort = String.format("%s ASC", "sequence");
        return new CursorLoader(getActivity(), uri, null, where, null, sort);
    }

    private Loader<Cursor> createWeekBriefLoader(String code) {
        Uri uri = WeatherProvider.WEEK_BRIEF_URI;
        // No sort order is given, because bindWeekBrief only reads the first row.
        String where = String.format("%s='%s'", "code", code);
        return new CursorLoader(getActivity(),
                uri, null, where, null, null);
    }

    private CursorLoader createAirLoader(Bundle args) {
        // These defaults are only kept when args is null. onCreateLoader never passes null,
        // because it returns earlier when the arguments are missing.
        String stationName = "PPP";
        String province = "";
        String city = "";
        String district = "";
        if (args != null) {
            province = args.getString("loc_prov");
            city = args.getString("loc_city");
            district = args.getString("loc_dist");
            // The station is looked up by the location names, and its name becomes the only filter
            // on the air table.
            stationName = WeatherDataAccess.getStationNameForDistrict(
                    getActivity().getContentResolver(), province, city, district);
        }
        String where = String.format("%s='%s'", "station", stationName);
        // Rows come back in ascending _id order, and bindAirInfo reads only the first one, so the
        // row with the lowest _id is shown.
        return new CursorLoader(getActivity(), AirProvider.AIRINFO_URI,
                null, where, null, "_id ASC");
    }

    /*
     *  Air Info
     */

    private void bindAirInfo(Cursor data) {
        // With no rows the card is hidden and nothing else changes.
        Logger.logCall(TAG);
        if (data == null || data.getCount() == 0) {
            airInfoCard.setVisibility(View.GONE);
            return;
        }
        try {
            // Only the first row of the cursor is used.
            data.moveToFirst();
            // station, pm10Value, pm25Value, dataTime, o3Value
            String station = data.getString(data.getColumnIndex("station"));
            String pm10Value = data.getString(data.getColumnIndex("pm10Value"));
            String pm25Value = data.getString(data.getColumnIndex(AirColumns.COL_PM_25));
            String dataTime = data.getString(data.getColumnIndex("dataTime"));
            String o3Value = data.getString(data.getColumnIndex("o3Value"));

            /*
             * Restore saved values
             */
            boolean isOldPm10 = false;
            // Each flag records that a value came from the saved preferences rather than the
            // cursor. The matching panel then shows its value marker.
            boolean isOldPm25 = false;
            boolean isOldO3 = false;
            String province = getArguments().getString("loc_prov");
            // An empty column is replaced by the value saved for this province: index 0 for PM10,
            // 1 for PM2.5 and 2 for ozone. Without a province name, the empty value is kept.
            if (TextUtils.isEmpty(pm10Value) && !TextUtils.isEmpty(province)) {
                isOldPm10 = true;
                pm10Value = AirPrefs.loadAirValue(getActivity(), province, 0);
            }
            if (TextUtils.isEmpty(pm25Value) && !TextUtils.isEmpty(province)) {
                isOldPm25 = true;
                pm25Value = AirPrefs.loadAirValue(getActivity(), province, 1);
            }
            if (TextUtils.isEmpty(o3Value) && !TextUtils.isEmpty(province)) {
                isOldO3 = true;
                o3Value = AirPrefs.loadAirValue(getActivity(), province, 2);
            }

            // Each grade comes from the value, possibly restored, and that pollutant's break
            // table. The grade indexes both the air_grade string array and AirDustInfo.statusIcons
            // in the panels, so it must stay within their bounds.
            int pm10Grade = AirDustInfo.computeGrade(pm10Value, null, AirDustInfo.pm10Breaks);
            int pm25Grade = AirDustInfo.computeGrade(pm25Value, null, AirDustInfo.pm25Breaks);
            int o3Grade = AirDustInfo.computeGrade(o3Value, null, AirDustInfo.o3Breaks);
            try {
                // Drops the first five characters of the time text. A null or shorter string
                // throws, the error is caught, and the original text is kept.
                dataTime = dataTime.substring(5);
            } catch (Exception e) {
                if (LogSettings.verbose) {
                    e.printStackTrace();
                }
            }

            // The index order matches the calls below: 0 goes to the PM2.5 panel, 1 to the PM10
            // panel and 2 to the ozone panel.
            String[] labels = new String[]{
                    "초미세먼지", "미세먼지", "오존"
            };
            airStationText.setText(String.format("발표 : %s     관측소 : %s", dataTime, station));
            this.stationName = station;
            this.dataTime = dataTime;

            // isLarge set to true selects the PM10 panel and the WHO PM10 breaks; false selects
            // PM2.5.
            bindPmPanel(getView(), labels[1], pm10Value, pm10Grade,
                    AirDustInfo.pm10Limits, true, isOldPm10);
            bindPmPanel(getView(), labels[0], pm25Value, pm25Grade,
                    AirDustInfo.pm25Limits, false, isOldPm25);
            bindOzonePanel(getView(), labels[2], o3Value, o3Grade, AirDustInfo.o3Limits, isOldO3);
            // The card is made visible only after every panel has bound. An exception before this
            // point leaves its visibility as it was.
            airInfoCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // Any failure while reading or binding is swallowed, and the stack trace is printed
            // only in debug builds.
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the ozone panel: a status label for the grade, three limit labels and four grade
     * segments, with the value shown above the segment that matches.
     */
    private void bindOzonePanel(View root, String title, String value,
                                int valueGrade, String[] limits, boolean isOld) {
        View panel = root.findViewById(R.id.panel_ozon);
        if (panel == null) {
            return;
        }
        // When the preference is off, the whole panel is hidden and nothing else is bound.
        if (!AppPrefs.isOzoneInfoShown(getActivity())) {
            panel.setVisibility(View.GONE);
            return;
        } else {
            panel.setVisibility(View.VISIBLE);
        }
        TextView titleText = (TextView) panel.findViewById(R.id.name);
        if (titleText != null) {
            titleText.setText(title);
        }
        TextView whoIndexText = (TextView) panel.findViewById(R.id.who_index);
        if (whoIndexText != null) {
            // The WHO index label is hidden because no WHO grade is computed for ozone.
            whoIndexText.setVisibility(View.INVISIBLE);
        }
        TextView status = (TextView) panel.findViewById(R.id.status);
        String[] grades = getResources().getStringArray(R.array.air_grade);
        // The status text and its background are both chosen by the grade computed in bindAirInfo.
        status.setText(grades[valueGrade]);
        status.setBackgroundResource(AirDustInfo.statusIcons[valueGrade]);
        TextView valueText = (TextView) panel.findViewById(R.id.value);
        // The value marker is visible only when the value was restored from preferences.
        valueText.setVisibility(isOld ? View.VISIBLE : View.INVISIBLE);
        ((TextView) panel.findViewById(R.id.index_1)).setText(String.valueOf(limits[0]));
        ((TextView) panel.findViewById(R.id.index_2)).setText(String.valueOf(limits[1]));
        ((TextView) panel.findViewById(R.id.index_3)).setText(String.valueOf(limits[2]));
        // The limits fill the three labels that sit between the four segments. grade_1 to grade_4
        // are the value labels for the segments grade_one to grade_four.
        int[] valueLabelIds = new int[]{R.id.grade_1, R.id.grade_2, R.id.grade_3, R.id.grade_4};
        int[] segmentIds = new int[]{R.id.grade_one, R.id.grade_two, R.id.grade_three, R.id.grade_four};
        int[] idleColors = new int[]{
                R.color.grey_400,
                R.color.grey_500,
                R.color.grey_600,
                R.color.grey_700,
        };
        int[] gradeColors = new int[]{
                R.color.blue_primary_dark,
                R.color.green_primary_dark,
                R.color.yellow_primary_dark,
                R.color.red_primary_dark,
        };
        // Each segment is first reset to its grey shade. Segment i matches grade i+1, so grades 1
        // to 4 each highlight one segment, and grade 0 leaves all four grey with no value shown.
        // For example, grade 3 colours the third segment yellow_primary_dark and shows the value
        // above it.
        for (int i = 0; i < valueLabelIds.length; i++) {
            final TextView valueLabel = (TextView) panel.findViewById(valueLabelIds[i]);
            final TextView segment = (TextView) panel.findViewById(segmentIds[i]);
            segment.setBackgroundResource(idleColors[i]);
            // The segments are labelled with grades[1] to grades[4], so the air_grade array needs
            // at least five entries.
            segment.setText(grades[i + 1]);
            if (valueGrade == i + 1) {
                valueLabel.setVisibility(View.VISIBLE);
                // The leading zero is dropped to shorten the label: "0.035" becomes ".035".
                valueLabel.setText(value.replace("0.", "."));
                segment.setBackgroundResource(gradeColors[i]);
            } else {
                valueLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Fills a PM panel. The status label uses the grade from AirDustInfo.computeGrade, while the
     * segment bar is driven by a separate grade from the WHO break table.
     */
    private void bindPmPanel(View root, String title, String value,
            int valueGrade, String[] limits, boolean isLarge, boolean isOld) {
        // getView() is null once the view is destroyed, and then nothing is bound.
        if (root == null) {
            return;
        }
        View panel = root.findViewById(isLarge ? R.id.panel_pm10 : R.id.panel_pm25);
        if (panel == null) {
            return;
        }
        TextView titleText = (TextView) panel.findViewById(R.id.name);
        if (titleText != null) {
            titleText.setText(title);
        }
        TextView status = (TextView) panel.findViewById(R.id.status);
        String[] grades = getResources().getStringArray(R.array.air_grade);
        // The status shows valueGrade, which comes from the pm10Breaks or pm25Breaks tables. The
        // highlighted segment uses whoGrade instead, so the two can differ.
        status.setText(grades[valueGrade]);
        status.setBackgroundResource(AirDustInfo.statusIcons[valueGrade]);
        TextView valueText = (TextView) panel.findViewById(R.id.value);
        valueText.setVisibility(isOld ? View.VISIBLE : View.INVISIBLE);
        // A value that cannot be parsed becomes -1.0 before it is matched against the WHO breaks.
        int whoGrade = AirDustInfo.findGradeIndex(
                NumberParser.parseDouble(value, -1.0),
                (isLarge) ? AirDustInfo.whoPm10Breaks : AirDustInfo.whoPm25Breaks);
        if (AppConfig.debug) {
            Log.d(TAG, "WHO Grade : " + whoGrade);
        }
        ((TextView) panel.findViewById(R.id.index_1)).setText(String.valueOf(limits[0]));
        ((TextView) panel.findViewById(R.id.index_2)).setText(String.valueOf(limits[1]));
        ((TextView) panel.findViewById(R.id.index_3)).setText(String.valueOf(limits[2]));
        int[] valueLabelIds = new int[]{R.id.grade_1, R.id.grade_2, R.id.grade_3, R.id.grade_4};
        int[] segmentIds = new int[]{R.id.grade_one, R.id.grade_two, R.id.grade_three, R.id.grade_four};
        int[] idleColors = new int[]{
                R.color.grey_400,
                R.color.grey_500,
                R.color.grey_600,
                R.color.grey_700,
        };
        // This palette runs green, yellow, orange and red, unlike the ozone panel, which starts at
        // blue.
        int[] gradeColors = new int[] {
                R.color.green_primary_dark,
                R.color.yellow_primary_dark,
                R.color.orange_primary_dark,
                R.color.red_primary_dark,
        };
        for (int i = 0; i < valueLabelIds.length; i++) {
            final TextView valueLabel = (TextView) panel.findViewById(valueLabelIds[i]);
            final View segment = panel.findViewById(segmentIds[i]);
            segment.setBackgroundResource(idleColors[i]);
            // Segment i is highlighted when whoGrade equals i+1. Here the value is shown
            // unchanged, without the zero stripping used for ozone.
            if (whoGrade == i + 1) {
                valueLabel.setVisibility(View.VISIBLE);
                valueLabel.setText(value);
                segment.setBackgroundResource(gradeColors[i]);
            } else {
                valueLabel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /*
     *  CurrentContent
     */

    @SuppressLint("DefaultLocale")
    private void bindCurrentWeather(Cursor data) {
        // Reads the first current-weather row and fills the temperature, wind, humidity, rain,
        // report date and time, background image, title and feels-like panel.
        Logger.logCall(TAG);
        if (data == null || data.getCount() == 0) {
            return;
        }
        try {
            data.moveToFirst();
            /*
             * Read info from cursor
             */
            String reportTime = data.getString(data.getColumnIndex("repo_hour"));
            String temp = data.getString(data.getColumnIndex("cur_temp"));
            String windDesc = data.getString(data.getColumnIndex("wind_desc_kor"));
            String windSpeed = data.getString(data.getColumnIndex("wind_speed"));
            String humidity = data.getString(data.getColumnIndex("humidity"));
            String desc = data.getString(data.getColumnIndex("desc_kor"));
            String recentRain = data.getString(data.getColumnIndex("rain_amnt"));
            String rainType = data.getString(data.getColumnIndex("rain_stat"));
            String skyType = data.getString(data.getColumnIndex("sky_stat"));

            /*
             * Setup recent rain info
             */
            if (TextUtils.isEmpty(recentRain) || "0.0".equals(recentRain)) {
                // An empty value and "0.0" both become "0.0", so the label always has a number.
                recentRain = "0.0";
            }
            rainText.setVisibility(View.VISIBLE);
            // For example, an empty rain column shows as 0.0 ㎜.
            rainText.setText(String.format("%s ㎜", recentRain));

            /*
             * Setup main (localized) info
             */
            Bundle args = getArguments();
            String xpos = args.getString("xpos");
            String ypos = args.getString("ypos");
            String reportDate = WeatherTimeCache.getCurrentDateLabel(getActivity(), xpos, ypos);
            // reportTime must parse as an integer. If it does not, the outer catch skips
            // everything after the rain label, and the other views keep their previous text.
            String reportTimeLabel = DateUtil.formatTime(Integer.parseInt(reportTime), 30);
            reportDateText.setText(reportDate);
            reportTimeText.setText(reportTimeLabel);
            tempText.setText(String.format("%s°", temp));
            // The speed is parsed and rounded to one decimal place: "3.46" shows as the wind
            // description followed by 3.5 ㎧.
            windText.setText(String.format("%s %.1f ㎧", windDesc, Double.parseDouble(windSpeed)));
            // The doubled percent sign writes a literal percent, so "60" shows as 60 %.
            humidityText.setText(String.format("%s %%", humidity));
            descText.setText(desc);
            setWeatherBackground(getActivity(), reportTime, skyType, rainType);
            // For weather in category one or two, the text panel gets a black tint with alpha 0x44
            // to stand out against the background image. Otherwise the tint is cleared.
            if (WeatherUtils.isCategoryOneOrTwo(skyType, rainType)) {
                mainTextPanel.setBackgroundColor(0x44000000);
            } else {
                mainTextPanel.setBackgroundColor(Color.TRANSPARENT);
            }
            // The title is refreshed on every current-weather result, in case applyFavorite
            // changed the location names.
            updateLocationTitle();

            // The feels-like panel appears only in the winter season for this grid point. When
            // calcFeelsLike returns nothing, the plain temperature is shown instead.
            if (WeatherTimeCache.isWinterSeason(getActivity(), xpos, ypos)) {
                sensibleTempPanel.setVisibility(View.VISIBLE);
                String sensible = WeatherUtils.calcFeelsLike(temp, windSpeed);
                if (TextUtils.isEmpty(sensible)) {
                    sensibleTempText.setText(String.format("%s°", temp));
                } else {
                    sensibleTempText.setText(sensible);
                }
                Log.e(TAG, "Sensible temperature : " + sensible);
            } else {
                sensibleTempPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds up to nine cursor rows into the eight hourly cells, then rebuilds the first two week
     * rows and the graph.
     */
    private void bindHourlyForecast(Cursor data) {
        Logger.logCall(TAG);
        if (data == null || data.getCount() == 0) {
            return;
        }
        try {
            // Rewinding to -1 makes the first moveToNext land on row 0, even if the cursor was
            // delivered again at another position.
            data.moveToPosition(-1);
            // The cells are children 0 to 7 of hourlyContainer. Each pass takes the next row, so
            // without duplicates rows 0 to 7 fill cells 0 to 7.
            for (int i = 0; i <= 7; i++) {
                View roller = hourlyContainer.getChildAt(i);
                HourHolder holder = (HourHolder) roller.getTag();
                // A holder is created once per cell and kept in its tag, so the views are found
                // and the click listener attached only on the first bind.
                if (holder == null) {
                    holder = new HourHolder();
                    holder.bindViews(roller);
                    roller.setTag(holder);
                    roller.setOnClickListener(hourlyClickListener);
                }
                // When the rows run out, the loop stops early. Cells not reached keep their
                // earlier content.
                if (!data.moveToNext()) {
                    break;
                }
                bindHourlyItem(holder, data);
                // When cells 1 and 2 show the same hour, i is stepped back, so cell 2 is filled
                // again from the next row. With nine rows: rows 0, 1 and 2 fill cells 0 to 2. If
                // cells 1 and 2 match, row 3 refills cell 2, and rows 4 to 8 fill cells 3 to 7.
                // Each further match consumes another row.
                if (i == 2 && hasDuplicateHour(hourlyContainer)) {
                    i--; // refill the same slot when the first hours repeat
                }
            }
            // Runs only when the hourly loop finished without throwing. The first two week rows
            // and the graph come from the same grid point, so they are refreshed together with the
            // hourly cells.
            bindWeekForecast();
            updateGraph();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the detail view for the tapped cell, using the location and day that bindHourlyItem
     * stored in its holder.
     */
    private View.OnClickListener hourlyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HourHolder holder = (HourHolder) view.getTag();
            if (holder == null) {
                return;
            }
            Bundle args = new Bundle();
            args.putString("xpos", holder.xPos);
            args.putString("ypos", holder.yPos);
            args.putInt("day_filter", holder.day);
            args.putString("loc_dist", getArguments().getString("loc_dist"));
            // dataTime joins the holder's date and weekday with a space, in the same shape as the
            // day buttons use.
            args.putString("dataTime", String.format("%s %s", holder.date, holder.weekday));
            listener.onWeatherSelected(args);
        }
    };

    /**
     * Loads the yesterday, today and tomorrow temperature records and hands them to the graph. The
     * panel is hidden when the graph reports no data or any step throws.
     */
    private void updateGraph() {
        try {
            String xpos = getArguments().getString("xpos");
            String ypos = getArguments().getString("ypos");
            WeatherTimeCache.getDistrictDateLabel(getActivity(), xpos, ypos);
            long now = System.currentTimeMillis();
            // The three dates are computed from the device clock, not from the district time used
            // by bindWeekForecast.
            String dateToday = DateUtil.addDaysToTime(now, 0);
            String dateYesterday = DateUtil.addDaysToTime(now, -1);
            String dateTomorrow = DateUtil.addDaysToTime(now, 1);
            DailyForecast yesterday = WeatherDataAccess.getTemperatureHistory(
                    getActivity().getContentResolver(), xpos, ypos, dateYesterday);
            DailyForecast today = WeatherDataAccess.getTemperatureHistory(
                    getActivity().getContentResolver(), xpos, ypos, dateToday);
            DailyForecast tomorrow = WeatherDataAccess.getTemperatureHistory(
                    getActivity().getContentResolver(), xpos, ypos, dateTomorrow);
            graphView.setData(yesterday, today, tomorrow);
            if (graphView.hasData()) {
                graphPanel.setVisibility(View.VISIBLE);
                graphView.setVisibility(View.VISIBLE);
                graphView.invalidate();
            } else {
                graphPanel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            graphPanel.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    /**
     * Fills week children 0 and 1 with a sky icon, low and high temperatures, the date and
     * weekday, a weekend tag and a "more" button that opens that day's detail.
     */
    @SuppressLint("DefaultLocale")
    private void bindWeekForecast() {
        String xpos = getArguments().getString("xpos");
        String ypos = getArguments().getString("ypos");
        WeatherDataAccess.getHourlyRecords(getActivity().getContentResolver(),
                xpos, ypos, false);
        // Only the size of this list is used, to choose the day offset.
        ArrayList<HourlyForecast> list = WeatherDataAccess.getHourlyRecords(
                getActivity().getContentResolver(), xpos, ypos, true);
        DayHolder dateHolder = new DayHolder();

        // When hourly records exist, the first two day slots start one day later.
        int firstDayOffset = 0;
        // With no hourly records, the slots show days 0 and 1 and isWeekEmpty is set. With
        // records, they show days 1 and 2.
        if (list.size() == 0) {
            firstDayOffset = 0;
            isWeekEmpty = true;
        } else {
            firstDayOffset = 1;
            isWeekEmpty = false;
        }

        // Day offsets are added to this district time, so the dates follow the district's clock.
        long districtTime = WeatherTimeCache.getDistrictTime(getActivity(), xpos, ypos);

        for (int i = 0; i < 2; i++) {
            dateHolder.bindViews(weekContainer.getChildAt(i));
            WeatherIcons.IconInfo iconInfo = null;
            if (i == 0) {
                // The sky summary sequence follows the same offset: slot 0 reads "0" or "1", and
                // slot 1 reads "1" or "2".
                String sequence = (firstDayOffset == 0) ? "0" : "1";
                iconInfo = WeatherDataAccess.getDailySkySummary(
                        getActivity().getContentResolver(), xpos, ypos, sequence);
            } else {
                String sequence = (firstDayOffset == 0) ? "1" : "2";
                iconInfo = WeatherDataAccess.getDailySkySummary(
                        getActivity().getContentResolver(), xpos, ypos, sequence);
            }

            // For example, with firstDayOffset 1, slot 0 gets dayOffset 1 and slot 1 gets
            // dayOffset 2. The same value picks the temperature date, the calendar day and the
            // detail day_filter.
            int dayOffset = i + firstDayOffset;
            String reportDateTime = DateUtil.addDaysToTime(districtTime, dayOffset);
            DailyForecast temperatures = WeatherDataAccess.getTemperatureHistory(
                    getActivity().getContentResolver(), xpos, ypos, reportDateTime);
            if (AppConfig.debug) {
                Log.e(TAG, "---------------------------------");
                Log.e(TAG, String.format("xpos = %s, ypos = %s", xpos, ypos));
                Log.e(TAG, "Report Date : " + reportDateTime);
                Log.e(TAG, "Report Time : " + districtTime);
                if (temperatures == null) {
                    Log.e(TAG, "Temperature is null...");
                }
                Log.e(TAG, "---------------------------------");
            }
            // Without a temperature record, the slot keeps its previous temperature text and
            // colours.
            if (temperatures != null) {
                int tempLow = WeatherUtils.parseRoundedInt(temperatures.lowTemp);
                int tempHigh = WeatherUtils.parseRoundedInt(temperatures.highTemp);
                dateHolder.tempLo.setText(String.format("%d%s", tempLow, "°"));
                dateHolder.tempHi.setText(String.format("%d%s", tempHigh, "°"));
                dateHolder.tempLo.setTextColor(WeatherUtils.colorForTemperature(tempLow));
                dateHolder.tempHi.setTextColor(WeatherUtils.colorForTemperature(tempHigh));
            }
            // The district calendar is shifted by dayOffset to the slot's day. When it is null,
            // the date text and tag are left unchanged, and date and dayOfWeek stay null for the
            // detail Bundle.
            Calendar cal = WeatherTimeCache.getDistrictCalendar(getActivity(), xpos, ypos);
            String date = null;
            String dayOfWeek = null;
            if (cal != null) {
                cal.add(Calendar.DAY_OF_MONTH, dayOffset);
                if (WeatherUtils.isKoreanLocale()) {
                    // The Korean locale uses a pattern with an extra suffix after the day number;
                    // other locales use month and day only.
                    date = DateFormat.format("MMMM dd일", cal.getTimeInMillis()).toString();
                } else {
                    date = DateFormat.format("MMMM dd", cal.getTimeInMillis()).toString();
                }
                dayOfWeek = DateFormat.format("EEEE", cal.getTimeInMillis()).toString();
                dateHolder.date.setText(String.format("%s\n%s", date, dayOfWeek));
                int weekday = cal.get(Calendar.DAY_OF_WEEK);
                // The tag is shown on Saturdays and Sundays and hidden on other days.
                if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
                    setDayHighlight(dateHolder, true);
                } else {
                    setDayHighlight(dateHolder, false);
                }
            }
            // A missing summary passes null codes to setIconViewByCode, which then picks the icon
            // for those nulls.
            if (iconInfo == null) {
                WeatherIcons.setIconViewByCode(getActivity(),
                        dateHolder.pmIcon, null, null, false);
            } else {
                WeatherIcons.setIconViewByCode(getActivity(),
                        dateHolder.pmIcon, iconInfo.code, iconInfo.rainStat, false);
            }
            dateHolder.pmIcon.setBackgroundResource(
                    ThemeHelper.getRoundDrawable(AppPrefs.getThemeType(getActivity())));
            dateHolder.more.setVisibility(View.VISIBLE);
            // Each slot's Bundle goes into the button's tag, so the shared click code below sends
            // the values for the tapped day.
            Bundle args = new Bundle();
            args.putString("xpos", xpos);
            args.putString("ypos", ypos);
            args.putInt("day_filter", dayOffset);
            args.putString("loc_dist", getArguments().getString("loc_dist"));
            args.putString("dataTime", String.format("%s %s", date, dayOfWeek));
            dateHolder.more.setTag(args);
            dateHolder.more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle dayArgs = (Bundle) view.getTag();
                    listener.onWeatherSelected(dayArgs);
                }
            });
        }
    }

    /**
     * Compares the hour labels of cells 1 and 2, which bindHourlyForecast uses to skip a repeated
     * hour. The cast expects each label's text to be a String.
     */
    private boolean hasDuplicateHour(ViewGroup parent) {
        View secondCell = parent.getChildAt(1);
        View thirdCell = parent.getChildAt(2);
        String secondHour = (String) ((TextView) secondCell.findViewById(R.id.hour)).getText();
        String thirdHour = (String) ((TextView) thirdCell.findViewById(R.id.hour)).getText();
        return secondHour.equals(thirdHour);
    }

    @SuppressLint("DefaultLocale")
    private void bindHourlyItem(HourHolder holder, Cursor data) {
        String time = data.getString(data.getColumnIndex("repo_hour"));
        String temp = data.getString(data.getColumnIndex("cur_temp"));
        String probability = data.getString(data.getColumnIndex("rain_prob"));
        String rainType = data.getString(data.getColumnIndex("rain_stat"));
        String skyType = data.getString(data.getColumnIndex("sky_stat"));

        // The hour label is built by DateUtil.formatTime from the repo_hour text, with -1 as its
        // second argument.
        holder.hour.setText(DateUtil.formatTime(time, -1));
        // A rounded temperature of 13 and a probability of "60" give 13° / 60%.
        holder.info.setText(String.format("%d%s / %s%%",
                WeatherUtils.parseRoundedInt(temp), "°", probability));
        // Night hours get the night variant of the sky icon.
        boolean isNight = WeatherIcons.isNightHour(time);
        WeatherIcons.setIconViewByCode(getActivity(),
                holder.icon, skyType, rainType, isNight);
        holder.icon.setBackgroundResource(
                ThemeHelper.getRoundDrawable(AppPrefs.getThemeType(getActivity())));
        holder.xPos = data.getString(data.getColumnIndex("xpos"));
        holder.yPos = data.getString(data.getColumnIndex("ypos"));
        // A missing or unparsable day value becomes 0, meaning the district's current day.
        holder.day = NumberParser.parseOrDefault(
                data.getString(data.getColumnIndex("day")), 0);
        holder.weekday = data.getString(data.getColumnIndex("ypos"));
        holder.date = data.getString(data.getColumnIndex("ypos"));

        // When the district calendar is available, the weekday and date are rebuilt from it,
        // shifted by the row's day. Otherwise they keep the cursor values assigned just above.
        Calendar calendar = WeatherTimeCache.getDistrictCalendar(getActivity(),
                holder.xPos, holder.yPos);
        if (calendar != null) {
            calendar.add(Calendar.DATE, holder.day);
            holder.weekday = DateFormat.format("EEEE",
                    calendar.getTimeInMillis()).toString();
            if (WeatherUtils.isKoreanLocale()) {
                holder.date = DateFormat.format("MMMM dd일",
                        calendar.getTimeInMillis()).toString();
            } else {
                holder.date = DateFormat.format("MMMM dd",
                        calendar.getTimeInMillis()).toString();
            }
        }
    }

    /**
     * Binds up to six week rows into week children 2 to 7, setting each icon from weather_code
     * and, when the issue calendar is known, the date, weekday and weekend tag.
     */
    private void bindWeekWeather(Cursor data) {
        try {
            if (AppConfig.debug) {
                String code = getArguments().getString("info_code");
                Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> week code is : " + code);
                if (data == null) {
                    Log.d(TAG, "Week cursor is null...");
                }
                if (getArguments().isEmpty()) {
                    Log.d(TAG, ">>>>>>>>>>>>>>>>>>>> Ooops.. no arguments are not set...");
                }
            }
            DayHolder dateHolder = new DayHolder();
            String code = getArguments().getString("info_code");
            // The calendar comes from the week issue time for this info_code. When it is null,
            // icons are still set but dates are left unchanged.
            Calendar cal = WeatherTimeCache.getWeekIssueCalendar(getActivity(), code);
            if (cal != null) {
                // The calendar moves two days ahead here, then one more day before each row, so
                // row i shows the issue day plus 3 + i days. Row 0 shows issue plus 3, and row 5
                // shows issue plus 8.
                cal.add(Calendar.DATE, 2);
            }
            // The null check stops the loop on a null cursor, and i of 6 or more stops it, so only
            // children 2 to 7 are written.
            for (int i = 0; data != null && data.moveToNext(); i++) {
                if (i >= 6) {
                    break;
                }
                String weatherCode = data.getString(data.getColumnIndex(
                        "weather_code"));
                // One holder object is rebound to each child in turn, rather than a new one being
                // created per row.
                dateHolder.bindViews(weekContainer.getChildAt(i + 2));
                WeatherIcons.setIconView(getActivity(), dateHolder.pmIcon, weatherCode, false);
                dateHolder.pmIcon.setBackgroundResource(
                        ThemeHelper.getRoundDrawable(AppPrefs.getThemeType(getActivity())));

                if (cal != null) {
                    cal.add(Calendar.DATE, 1);
                    String dayOfWeek = DateFormat.format("EEEE",
                            cal.getTimeInMillis()).toString();
                    String date;
                    if (WeatherUtils.isKoreanLocale()) {
                        date = DateFormat.format("MMMM dd일", cal.getTimeInMillis()).toString();
                    } else {
                        date = DateFormat.format("MMMM dd", cal.getTimeInMillis()).toString();
                    }
                    dateHolder.date.setText(String.format("%s\n%s", date, dayOfWeek));
                    int weekday = cal.get(Calendar.DAY_OF_WEEK);
                    if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
                        setDayHighlight(dateHolder, true);
                    } else {
                        setDayHighlight(dateHolder, false);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each week row's low and high temperatures, with their colours, into week children 2
     * to 7. These are the same slots bindWeekWeather uses for the same sequence order.
     */
    @SuppressLint("DefaultLocale")
    private void bindWeekTemps(Cursor data) {
        try {
            DayHolder dateHolder = new DayHolder();
            for (int i = 0; data.moveToNext(); i++) {
                if (i >= 6) {
                    break;
                }

                int lowTemp = data.getInt(data.getColumnIndex(
                        "low_temp"));
                int highTemp = data.getInt(data.getColumnIndex(
                        "high_temp"));
                dateHolder.bindViews(weekContainer.getChildAt(i + 2));
                dateHolder.tempLo.setText(String.format("%d%s", lowTemp, "°"));
                dateHolder.tempHi.setText(String.format("%d%s", highTemp, "°"));
                dateHolder.tempLo.setTextColor(WeatherUtils.colorForTemperature(lowTemp));
                dateHolder.tempHi.setTextColor(WeatherUtils.colorForTemperature(highTemp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindWeekBrief(Cursor data) {
        // Only the first row's desc column is shown; with no rows the previous text stays.
        if (data == null || data.getCount() == 0) {
            return;
        }
        try {
            data.moveToFirst();
            String desc = data.getString(data.getColumnIndex(
                    "desc"));
            weekBriefText.setText(desc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "province city" in the city label when both are non-empty and an empty string
     * otherwise. The district label always gets loc_dist as it stands.
     */
    @SuppressLint("DefaultLocale")
    private void updateLocationTitle() {
        Bundle args = getArguments();
        if (args != null) {
            String prov = args.getString("loc_prov");
            String city = args.getString("loc_city");
            String dist = args.getString("loc_dist");
            if (!TextUtils.isEmpty(prov) && !TextUtils.isEmpty(city)) {
                cityText.setText(String.format("%s %s", prov, city));
            } else {
                cityText.setText("");
            }
            districtText.setText(dist);
        } else {
            // Without arguments, both labels are cleared.
            Logger.log(TAG, "Location name is null....");
            cityText.setText(null);
            districtText.setText(null);
        }
    }

    @Override
    public void onPause() {
        // Pausing hides the debug panel and resets the tap counter, so the 20-tap sequence starts
        // over on return.
        if (debugPanel != null) {
            debugPanel.setVisibility(View.GONE);
            debugTapCount = 0;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows either the current weather block or the failure block, never both.
     */
    private void toggleCurrentPanel(boolean show) {
        View root = getView();
        if (root == null) {
            return;
        }
        root.findViewById(R.id.root_current)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_weather_failed)
                .setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Hourly cells, graph and hourly title share one visibility.
     */
    private void toggleHourlyPanel(boolean show) {
        View root = getView();
        if (root == null) {
            return;
        }
        root.findViewById(R.id.root_hourly_weather)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_graph)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_title_hour)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        // Week children 0 and 1 are filled from hourly data in bindWeekForecast, so they follow
        // the hourly panel.
        weekContainer.getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
        weekContainer.getChildAt(1).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides all the week blocks together.
     */
    private void toggleWeekPanel(boolean show) {
        View root = getView();
        if (root == null) {
            return;
        }
        root.findViewById(R.id.root_title_week)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_title_week_brief)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_week_weather)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_week_brief)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.root_week)
                .setVisibility(show ? View.VISIBLE : View.GONE);
        // When the last bindWeekForecast found no hourly records, child 1 is also tied to the week
        // panel.
        if (isWeekEmpty) {
            weekContainer.getChildAt(1)
                    .setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides the air card.
     */
    private void toggleAirPanel(boolean show) {
        View root = getView();
        if (root == null) {
            return;
        }
        root.findViewById(R.id.root_airinfo)
                .setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Restarts the air loader only when the air card is currently GONE; a visible or missing card
     * is left alone.
     */
    public void reloadAirInfoIfHidden() {
        View root = getView();
        if (root == null) {
            return;
        }
        View airInfo = root.findViewById(R.id.root_airinfo);
        if (airInfo == null || airInfo.getVisibility() != View.GONE) {
            return;
        }
        initLoader(AIRINFO_LOADER);
    }

    /**
     * Uses the bitmap chosen for this time, sky and rain. When none is found, the default
     * background drawable is shown instead.
     */
    private void setWeatherBackground(Context context, String time,
                                      String skyType, String rainType) {
        Bitmap bitmap = WeatherIcons.loadBackgroundBitmap(context, time, skyType, rainType);
        if (bitmap == null) {
            weatherImage.setBackgroundResource(R.drawable.default_bg);
        } else {
            // The background colour is cleared so it does not show behind the bitmap.
            weatherImage.setBackgroundColor(Color.TRANSPARENT);
            weatherImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Restarts only the current-weather loader; the other panels keep their data.
     */
    public void reloadCurrentWeather() {
        Logger.log(TAG, "Reload current weather............>>>>>>>>>>>>>>>>>");
        initLoader(CURRENT_LOADER);
    }

    /**
     * INVISIBLE rather than GONE keeps the tag's space, so day rows stay aligned whether or not
     * they are highlighted.
     */
    private void setDayHighlight(DayHolder vh, boolean highlight) {
        if (vh == null) {
            return;
        }
        vh.tag.setVisibility(highlight ? View.VISIBLE : View.INVISIBLE);
    }

}
