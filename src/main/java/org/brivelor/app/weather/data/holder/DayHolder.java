/*
 * Caches the views of one day row so they are looked up only once. bindViews returns false only
 * when a lookup or cast throws. An id absent from root leaves its field null, and bindViews still
 * returns true.
 */
package org.brivelor.app.weather.data.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivelor.weather.R;

public class DayHolder {
    
    public TextView date;
    public ImageView pmIcon;
    public TextView tempHi;
    public TextView tempLo;
    public View more;
    public View tag;
    
    public boolean bindViews( View root ) 
    {
        try {
            date = (TextView) root.findViewById( R.id.date );
            pmIcon = (ImageView) root.findViewById( R.id.weather_pm );
            tempLo = (TextView) root.findViewById( R.id.temp_lo );
            tempHi = (TextView) root.findViewById( R.id.temp_hi );
            more = root.findViewById( R.id.more );
            tag = root.findViewById( R.id.tag );
            return true;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return false;
    }

}
