/*
 * A ListPreference for choosing the app theme. Each row shows a theme name and a colour swatch,
 * and the row matching the saved theme type also shows a check tinted with that theme's accent
 * colour. Names and swatch colours come from resource arrays, but the stored values come from the
 * preference's entry values. A single tap commits the choice, since the dialog has no OK button.
 */
package org.brivelor.app.weather.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.ListPreference;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.ThemeHelper;
import org.brivelor.weather.R;

public class ThemeListPreference extends ListPreference {
    public static final String TAG = "ThemeListPreference";

    private CharSequence[] themeNames;
    private int[] themeColors;

    private LayoutInflater inflater;

    private int selectedIndex;

    public ThemeListPreference(Context context) {
        super(context);
        init(context);
    }

    public ThemeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        // Names and colours are paired by position, and onDialogClosed maps that same position
        // into getEntryValues. All three arrays therefore need the same order, with at least as
        // many values as names.
        themeNames = context.getResources().getStringArray(R.array.theme_type);
        themeColors = context.getResources().getIntArray(R.array.theme_color);
    }

    private class ThemeAdapter extends BaseAdapter {
        ThemeAdapter() {
        }

        @Override
        public int getCount() {
            // The row count follows the names array alone.
            return themeNames.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ThemeItemHolder holder;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_theme, null, false);

                holder = new ThemeItemHolder();
                holder.title = (TextView)convertView.findViewById(R.id.text);
                holder.colorSwatch = (ImageView)convertView.findViewById(R.id.color);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.check);

                convertView.setTag(holder);
            }
            else {
                holder = (ThemeItemHolder)convertView.getTag();
            }

            holder.title.setText(themeNames[position]);
            holder.colorSwatch.setBackgroundColor(themeColors[position]);

            // The check compares the row position with the theme type read from AppPrefs, not with
            // getValue, so saved type N checks row N. The type is read again each time a row is
            // bound.
            int themeType = AppPrefs.getThemeType(getContext());
            if (position == themeType) {
                holder.checkIcon.setVisibility(View.VISIBLE);

                // The check takes the accent colour of the theme it marks.
                @ColorRes int accentColor = ThemeHelper.getPrimaryAccentColor(themeType);
                @ColorInt int color = ResourcesCompat.getColor(getContext().getResources(), accentColor, null);
                holder.checkIcon.setBackgroundColor(color);
            }
            else {
                // INVISIBLE keeps the icon's space in the row.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    private static class ThemeItemHolder {
        TextView title;
        ImageView colorSwatch;
        ImageView checkIcon;
    }

    private ThemeAdapter adapter = new ThemeAdapter();

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // This is -1 when the current value is missing from the entry values; a close without a
        // tap then stores nothing.
        selectedIndex = findIndexOfValue(getValue());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                // Reporting a positive click makes the close triggered by dismiss reach
                // onDialogClosed with true.
                ThemeListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        // No OK button; tapping a row is the whole selection.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            // selectedIndex is a row position, so it picks the entry value in the same place as
            // the tapped theme name.
            String value = entryValues[selectedIndex].toString();
            // A vetoing change listener leaves the stored value unchanged.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }
}
