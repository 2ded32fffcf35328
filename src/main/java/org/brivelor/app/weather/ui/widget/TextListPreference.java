/*
 * A ListPreference whose dialog shows entries in a custom row layout, with a check icon tinted in
 * the theme's accent colour beside the current value. One tap commits the choice, and there is no
 * OK button. onPrepareDialogBuilder captures the current value and its index. A row tap stores its
 * position and reports a positive click, and onDialogClosed turns that position into the stored
 * value.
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

public class TextListPreference extends ListPreference {
    public static final String TAG = "TextListPreference";

    private LayoutInflater inflater;

    private CharSequence[] entries;
    private CharSequence[] entryValues;

    private String currentValue;
    private int selectedIndex;

    public TextListPreference(Context context) {
        super(context);
        init(context);
    }

    public TextListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Entries and values are read once here, after the superclass has applied the XML attributes,
     * so the list shows the arrays present at construction.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        entries = getEntries();
        entryValues = getEntryValues();
    }

    private class EntryAdapter extends BaseAdapter {
        EntryAdapter() {
        }

        @Override
        public int getCount() {
            // The row count comes from entries, while getView indexes entryValues by the same
            // position, so both arrays need the same length.
            return entries.length;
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
            TextItemHolder holder;

            // The list hands back recycled rows; the holder in the tag keeps the child views so a
            // reused row skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_text_preference, null, false);

                holder = new TextItemHolder();
                holder.title = (TextView)convertView.findViewById(R.id.text);
                holder.checkIcon = (ImageView)convertView.findViewById(R.id.check);

                convertView.setTag(holder);
            }
            else {
                holder = (TextItemHolder)convertView.getTag();
            }

            holder.title.setText(entries[position]);
            // The check follows the value captured when the dialog opened, not the row just
            // tapped.
            if (entryValues[position].equals(currentValue)) {
                holder.checkIcon.setImageResource(R.drawable.ic_pref_check);

                // The accent colour depends on the saved theme type, so the check matches the
                // active theme.
                @ColorRes int accentColor = ThemeHelper.getPrimaryAccentColor(AppPrefs.getThemeType(getContext()));

                @ColorInt int color = ResourcesCompat.getColor(getContext().getResources(), accentColor, null);
                holder.checkIcon.setBackgroundColor(color);

                holder.checkIcon.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE rather than GONE keeps the icon's space in the row.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    private static class TextItemHolder {
        TextView title;
        ImageView checkIcon;
    }

    private EntryAdapter adapter = new EntryAdapter();

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        currentValue = getValue();
        // This is -1 when the stored value is not among the entry values; onDialogClosed then
        // stores nothing unless a row is tapped.
        selectedIndex = findIndexOfValue(getValue());

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                // Reporting BUTTON_POSITIVE makes the close count as positive, so onDialogClosed
                // receives true after dismiss.
                TextListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();
            }
        });

        // Removes the OK button; tapping a row is the only way to choose.
        builder.setPositiveButton(null, null);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Reads the values from the superclass again rather than using the array captured in init.
        CharSequence[] entryValues = getEntryValues();
        if (positiveResult && selectedIndex >= 0 && entryValues != null) {
            String value = entryValues[selectedIndex].toString();
            // The change listener can veto the change; the value is stored only when it returns
            // true. Closing with back or by touching outside gives false, so the old value stays.
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

}
