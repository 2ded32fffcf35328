/*
 * Shows the saved favorite locations from WeatherProvider.FAVORITE_URI in a list and lets the user
 * pick, delete or add one. A CursorLoader started in onActivityCreated feeds
 * FavoriteLocationAdapter. Each bound row marks itself checked in the ListView when its def_loc is
 * 1, and setDefaultLocation later reads that checked row as the old default. The widget_mode
 * argument splits the behavior. In widget mode a tap only reports the row id to the host and the
 * radios are hidden. Otherwise a tap moves the default, pops the back stack and reports
 * completion. The host activity must implement OnFavoriteLocationInteractionListener, which
 * onAttach checks.
 */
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

/**
 * 즐겨찾는 지역 표시 fragment ................
 */
public class FavoriteLocationFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "d";

    private ListView listView;
    private FavoriteLocationAdapter adapter;
    private View emptyView;

    /**
     * Host activity, set in onAttach; every user action in this fragment is reported through it.
     */
    private OnFavoriteLocationInteractionListener listener;


    public FavoriteLocationFragment() {
    }

    /**
     * Stores the widget_mode flag in the arguments, where the click handler in onCreateView and
     * the adapter's newView read it back; because the arguments are always set here, those
     * getArguments() calls get a bundle.
     */
    public static FavoriteLocationFragment newInstance(boolean widgetMode) {
        FavoriteLocationFragment fragment = new FavoriteLocationFragment();
        Bundle args = new Bundle();
        args.putBoolean("widget_mode", widgetMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails as soon as the host does not implement the interface, and the exception
        // is rethrown with a message naming the context.
        try {
            listener = (OnFavoriteLocationInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFavoriteLocationInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no cursor, and rows appear once onLoadFinished hands it the
        // query result; this runs after onCreateView, so listView is already set.
        this.adapter = new FavoriteLocationAdapter(getActivity(), null, 0);

        this.listView.setAdapter(this.adapter);

        initLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorite_location, container, false);
        emptyView = view.findViewById(android.R.id.empty);

        listView = (ListView) view.findViewById(R.id.listview);
        // id is the tapped row's _id as reported by the CursorAdapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In widget mode the choice is only reported. Otherwise setDefaultLocation must
                // run before popping, because it reads the still-checked old default row from
                // listView.
                if (getArguments().getBoolean("widget_mode")) {
                    listener.onLocationSelected(id);
                }

                else {
                    setDefaultLocation(id);
                    getActivity().getSupportFragmentManager().popBackStack();

                    listener.onSelectionDone();
                }
            }

        });

        // Tapping the title asks the host to add a location, like the add menu action.
        view.findViewById(R.id.title_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddLocationRequested();
            }
        });

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

        return view;
    }

    private void initLoader() {

        // Clears the shown rows before the query runs again.
        if(adapter != null)
            adapter.swapCursor(null);

        LoaderManager lm = getLoaderManager();

        Loader<Cursor> loader = lm.getLoader(FAVORITE_LOADER_ID);

        // The first call creates the loader; later calls go through restartLoader, which drops the
        // old loader and queries again with this fragment as callback.
        if (loader == null) {
            lm.initLoader(FAVORITE_LOADER_ID, null, this);
            Logger.log(TAG, "Initialize LOADER>>>>>>>>");
        }

        else {
            lm.restartLoader(FAVORITE_LOADER_ID, null, this);
            Logger.log(TAG, "RESTART LOADER>>>>>>>>");
        }
    }

    public static final int FAVORITE_LOADER_ID = 1;

    @Override
    public Loader<Cursor> onCreateLoader(int id,Bundle args) {

        Logger.log(TAG, "Create District search result loader");

        // Rows sort by district, then city, then province, all ascending; ensureDefaultLocation
        // relies on this order when it picks row 0.
        String sortOrder = String.format("%s ASC, %s ASC, %s ASC", "loc_dist", "loc_city", "loc_prov");

        // Leaves out every favorite whose def_loc is 2; the value is passed as a bound argument.
        String where = String.format("%s!=?", "def_loc");
        String[] whereArgs = new String[]{String.valueOf(2)};
        return new CursorLoader(getActivity(), WeatherProvider.FAVORITE_URI,
                null, where, whereArgs, sortOrder);
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // changeCursor also closes the previous cursor, unlike swapCursor.
        adapter.changeCursor(data);

        // The empty view shows only when the query returned nothing, including a null cursor.
        if (data != null && data.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        }

        else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // Runs after the adapter has the new cursor, so position 0 in listView refers to the new
        // data.
        ensureDefaultLocation(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * The old default is whichever row bindView marked as checked. With no checked row the
     * position is -1, so getItemIdAtPosition gives AdapterView.INVALID_ROW_ID and that is passed
     * on as oldId. Picking a favorite also turns off the use-current-location preference.
     */
    public void setDefaultLocation(long locId) {

        int pos = listView.getCheckedItemPosition();

        long oldId = listView.getItemIdAtPosition(pos);

        AppPrefs.setCurrentLocationUsed(getActivity(), false);

        WeatherDataAccess.setDefaultLocation(getActivity().getContentResolver(),
                oldId, locId);
    }

    private void ensureDefaultLocation(Cursor cursor) {

        // Nothing to promote when the cursor is null or empty.
        if (cursor == null || cursor.getCount() == 0) {
            return;
        }

        boolean hasDefault = WeatherDataAccess.hasDefaultLocation(getActivity().getContentResolver());

        if (!hasDefault) {
            // With no default stored, the first listed row (the first by district name) becomes
            // the default; its id is passed as both the old and the new id.
            long locId = listView.getItemIdAtPosition(0);
            WeatherDataAccess.setDefaultLocation(getActivity().getContentResolver(), locId, locId);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Hides the add action and forwards the request to the host. With no listener, the item
        // falls through to the superclass, which returns false.
        if (id == R.id.action_add) {

            if(listener != null) {

                item.setVisible(false);
                listener.onAddLocationRequested();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Callbacks the host provides. onLocationSelected is used in widget mode, onSelectionDone
     * after a new default is stored, and onAddLocationRequested from the title or the add action.
     */
    public interface OnFavoriteLocationInteractionListener {

        void onLocationSelected(long id);
        void onSelectionDone();
        void onAddLocationRequested();
    }

    /**
     * Non-static so that bindView can reach listView and newView can read the fragment's
     * arguments.
     */
    private class FavoriteLocationAdapter extends CursorAdapter {

        LayoutInflater inflater;

        FavoriteLocationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            FavoriteViewHolder holder = (FavoriteViewHolder) view.getTag();

            String prov = cursor.getString(cursor.getColumnIndex("loc_prov"));
            String city = cursor.getString(cursor.getColumnIndex("loc_city"));
            String dist = cursor.getString(cursor.getColumnIndex("loc_dist"));
            int def = cursor.getInt(cursor.getColumnIndex("def_loc"));

            // Grid and code values are kept on the holder so they follow whichever row is bound
            // into this recycled view.
            holder.xPos = cursor.getString(cursor.getColumnIndex("xpos"));
            holder.yPos = cursor.getString(cursor.getColumnIndex("ypos"));
            holder.briefCode = cursor.getString(cursor.getColumnIndex("brief_code"));
            holder.infoCode = cursor.getString(cursor.getColumnIndex("info_code"));
            holder.tempCode = cursor.getString(cursor.getColumnIndex("temp_code"));
            holder.provinceText.setText(prov);
            holder.cityText.setText(city);
            holder.districtText.setText(dist);
            // The delete listener is attached once in newView, so the row's _id, grid and district
            // are stored as tags on every bind. Otherwise a recycled view would delete the row it
            // showed before.
            holder.deleteButton.setTag(R.id.tag_id, cursor.getLong(cursor.getColumnIndex("_id")));
            holder.deleteButton.setTag(R.id.tag_xpos, holder.xPos);
            holder.deleteButton.setTag(R.id.tag_ypos, holder.yPos);
            holder.deleteButton.setTag(R.id.tag_dist, dist);

            // Checks the default row (def_loc 1) and unchecks the others; setDefaultLocation reads
            // this checked state as the current default.
            listView.setItemChecked(cursor.getPosition(), def == 1);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = inflater.inflate(R.layout.item_list_favorite_location, null);

            FavoriteViewHolder holder = new FavoriteViewHolder();
            holder.provinceText = (TextView) view.findViewById(R.id.loc_prov);
            holder.cityText = (TextView) view.findViewById(R.id.loc_city);
            holder.districtText = (TextView) view.findViewById(R.id.loc_dist);
            holder.radio = (RadioButton) view.findViewById(R.id.radio);

            holder.deleteButton = view.findViewById(R.id.button_delete);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Long id = (Long) v.getTag(R.id.tag_id);
                    String xPos = (String) v.getTag(R.id.tag_xpos);
                    String yPos = (String) v.getTag(R.id.tag_ypos);
                    String dist = (String) v.getTag(R.id.tag_dist);
                    // Deletes the favorite by _id, then clears the rain time cache entry for its
                    // district and grid.
                    WeatherDataAccess.deleteFavorite(getActivity().getContentResolver(), id);
                    WeatherTimeCache.clearRainTime(getActivity(), dist, xPos, yPos);
                }
            });

            // Widget mode hides the default-location radio on each row.
            if(getArguments().getBoolean("widget_mode"))
                holder.radio.setVisibility(View.GONE);

            view.setTag(holder);
            return view;
        }
    }

    private static class FavoriteViewHolder {

        TextView provinceText;
        TextView cityText;
        TextView districtText;
        RadioButton radio;

        View deleteButton;

        String xPos;
        String yPos;
        String briefCode;
        String infoCode;
        String tempCode;
    }
}
