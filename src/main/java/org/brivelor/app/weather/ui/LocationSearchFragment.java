/*
 * Lets the user search the district list at WeatherProvider.PRE_DISTRICT_URI and add a tapped
 * district as a favorite. A search starts in three cases: the first load with no query in
 * onActivityCreated, each edit of the EditText, and a submitted SearchView query. All three go
 * through loadLocations, which starts or restarts one CursorLoader whose args carry the query. A
 * tap copies the names, grid and codes cached on the row's LocationViewHolder into a Favorite,
 * inserts it, hides the keyboard and pops the back stack.
 */
package org.brivelor.app.weather.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.weather.R;

/**
 *  관심지역 추가하는 ............
 */
public class LocationSearchFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG = "f";

    private ListView listView;
    /**
     * Created in onActivityCreated, so it is null before then; loadLocations checks for that.
     */
    LocationAdapter adapter;

    public LocationSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location_choose, container, false);

        listView = (ListView)view.findViewById(R.id.listView);

        EditText edit = (EditText)view.findViewById(R.id.edit_location);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                loadLocations(s.toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // bindView filled this holder with the row's grid and codes, which the row's
                // TextViews do not show.
                LocationViewHolder holder = (LocationViewHolder) view.getTag();

                if (LogSettings.verbose) {
                    Log.d(TAG, "=========================================");
                    Log.d(TAG, "Prov : " + holder.provinceText.getText());
                    Log.d(TAG, "City : " + holder.cityText.getText());
                    Log.d(TAG, "Dist : " + holder.districtText.getText());
                    Log.d(TAG, "Xpos : " + holder.xPos);
                    Log.d(TAG, "Ypos : " + holder.yPos);
                    Log.d(TAG, "Brie : " + holder.briefCode);
                    Log.d(TAG, "Info : " + holder.infoCode);
                    Log.d(TAG, "Temp : " + holder.tempCode);
                    Log.d(TAG, "=========================================");
                }

                Favorite fav = new Favorite();

                // id is the district row's _id as reported by the CursorAdapter.
                fav.id = id;

                fav.briefCode = holder.briefCode;
                fav.infoCode = holder.infoCode;
                fav.tempCode = holder.tempCode;

                // save grid data
                fav.xPos = holder.xPos;
                fav.yPos = holder.yPos;

                // save location data
                fav.locProv = holder.provinceText.getText().toString();
                fav.locCity = holder.cityText.getText().toString();
                fav.locDist = holder.districtText.getText().toString();

                ContentResolver cr = getActivity().getContentResolver();

                WeatherDataAccess.insertLocation(cr, fav.toContentValues(false));

                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                // Toggles the soft keyboard, then hides it from the focused view's window when a
                // view has focus.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                View currentFocusedView = getActivity().getCurrentFocus();

                if (currentFocusedView != null)
                    inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);

                // Leaves this screen once the favorite has been inserted.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        adapter = new LocationAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);
        // A null query loads every district, because onCreateLoader then adds no where clause.
        loadLocations(null);
    }

    private void loadLocations(String query) {

        // Text callbacks can arrive while the fragment is not attached; the loader calls below
        // need an attached fragment, so they are skipped then.
        if(!isAdded())
            return;

        try {

            // Empties the list while the new query runs.
            if(adapter != null)
                adapter.swapCursor(null);

            LoaderManager lm = getLoaderManager();

            Bundle args = new Bundle();
            args.putString("query", query);

            // The first search creates the loader; later searches restart it so the new args
            // bundle reaches onCreateLoader.
            Loader loader = lm.getLoader(DISTRICTS_LOADER_ID);

            if(loader == null) {
                lm.initLoader(DISTRICTS_LOADER_ID, args, this);
            }

            else {
                lm.restartLoader(DISTRICTS_LOADER_ID, args, this);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final int DISTRICTS_LOADER_ID = 1;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String query = null;

        if(args != null) {
            query = args.getString("query");
        }

        String where = null;
        String[] whereArg = null;

        // An empty or null query selects every row. The district matches the text anywhere, but
        // province and city match only as a prefix: with query ab, a district named xaby matches,
        // while a province or city must start with ab.
        if(!TextUtils.isEmpty(query)) {
            // user input goes in as bound arguments, not into the SQL text
            where = "loc_dist like ? or loc_prov like ? or loc_city like ?";
            whereArg = new String[]{"%" + query + "%", query + "%", query + "%"};
        }

        return new CursorLoader(getActivity(), WeatherProvider.PRE_DISTRICT_URI,
                null, where, whereArg,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // swapCursor leaves the old cursor open, and the list then scrolls back to the first
        // result.
        adapter.swapCursor(data);
        listView.setSelection(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader){}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search, menu);

        // The search menu carries an add action, which is hidden on this screen.
        MenuItem addItem = menu.findItem(R.id.action_add);
        if(addItem != null) {
            addItem.setVisible(false);
        }

        // searchItem 을 SearchView 로 캐스팅.... 해야함.
        MenuItem searchItem = menu.findItem(R.id.action_search);

        if (searchItem != null) {
            // Expands the search action view right away, so the search field is already open when
            // the menu appears.
            MenuItemCompat.expandActionView(searchItem);
            SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
            searchView.setQueryHint(getString(R.string.location_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {

                    // A submitted query runs the same search as typing in the EditText; text
                    // changes inside the SearchView start no search.
                    loadLocations(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return true;
                }
            });
        }
    }

    /**
     * Static, so it has no access to the fragment; it only maps district rows into
     * item_list_location views.
     */
    private static class LocationAdapter extends CursorAdapter {

        LayoutInflater inflater;

        LocationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            View view = inflater.inflate(R.layout.item_list_location, null);

            LocationViewHolder holder = new LocationViewHolder();
            holder.provinceText = (TextView) view.findViewById(R.id.loc_prov);
            holder.cityText = (TextView) view.findViewById(R.id.loc_city);
            holder.districtText = (TextView) view.findViewById(R.id.loc_dist);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            LocationViewHolder holder = (LocationViewHolder) view.getTag();

            String prov = cursor.getString(cursor.getColumnIndex("loc_prov"));
            String city = cursor.getString(cursor.getColumnIndex("loc_city"));
            String dist = cursor.getString(cursor.getColumnIndex("loc_dist"));

            // The districts table names the grid columns x and y; the values end up in
            // Favorite.xPos and Favorite.yPos.
            holder.xPos = cursor.getString(cursor.getColumnIndex("x"));
            holder.yPos = cursor.getString(cursor.getColumnIndex("y"));
            // The codes are kept on the holder so the click handler can copy them into the
            // Favorite.
            holder.briefCode = cursor.getString(cursor.getColumnIndex("brief_code"));
            holder.infoCode = cursor.getString(cursor.getColumnIndex("info_code"));
            holder.tempCode = cursor.getString(cursor.getColumnIndex("temp_code"));

            holder.provinceText.setText(prov);
            holder.cityText.setText(city);
            holder.districtText.setText(dist);
        }
    }

    private static class LocationViewHolder {

        TextView provinceText;
        TextView cityText;
        TextView districtText;

        String xPos;
        String yPos;

        String briefCode;
        String infoCode;
        String tempCode;
    }
}
