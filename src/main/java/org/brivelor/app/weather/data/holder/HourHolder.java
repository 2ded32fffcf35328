/*
 * Caches the hour row's three views and carries per-row data that callers set. bindViews returns
 * false only when a lookup or cast throws; a missing id leaves its field null.
 */
package org.brivelor.app.weather.data.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivelor.weather.R;

public class HourHolder {
    
    public TextView hour;
    public ImageView icon;
    public TextView info;
    
    public String xPos;
    public String yPos;
    public String date;
    public String weekday;
    
    public int day;
    
    public boolean bindViews( View root ) 
    {
        try {
            hour = (TextView) root.findViewById( R.id.hour );
            icon = (ImageView) root.findViewById( R.id.icon );
            info = (TextView) root.findViewById( R.id.info );
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

}
