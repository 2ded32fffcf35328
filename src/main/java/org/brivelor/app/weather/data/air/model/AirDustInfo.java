/*
 * Holds one air-quality reading as raw strings and maps readings to grade indexes that select
 * colors and icons. The XML parser fills the fields and calls cleanValues at the end of each item.
 * toContentValues then turns a reading into a row keyed by the same tag names, plus the station.
 * Grades come from computeGrade, which prefers a grade sent by the server and otherwise locates
 * the value in a breaks table with findGradeIndex.
 */
package org.brivelor.app.weather.data.air.model;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.brivelor.app.weather.data.air.parser.AirXmlParser;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.weather.R;

public class AirDustInfo {

    /**
     * Summary of one pollutant series: current, maximum, minimum and average values and a grade.
     */
    public static class Stats {
        public double cur;
        public double max;
        public double min;
        public double avg;
        public int grade;
        
        @Override
        public String toString()
        {
            return "Cur : " + cur + 
                   "Max : " + max + 
                   "Min : " + min +
                   "Avg : " + avg;
        }
    }

    /**
     * Every reading and grade is the text from the XML. After cleanValues, a missing or '-' value
     * is the empty string, never null.
     */
    public String dataTime;
    public String so2Value;
    public String coValue;
    public String o3Value;
    public String no2Value;
    public String pm10Value;
    public String pm25Value;   //pm25Value
    public String khaiValue;    //KHAI 수치
    public String so2Grade;     //아황산가스 지수
    public String coGrade;      //일산화탄소 지수
    public String o3Grade;      //오존 지수
    public String no2Grade;     //이산화질소 지수
    public String pm10Grade;    //미세먼지 지수
    public String pm25Grade;
    public String khaiGrade;    //KHAI 지수
    
    /**
     * Indexed by grade. It has six entries while statusIcons and whoIcons have five, and
     * findGradeIndex on a six-entry breaks table yields indexes 0 to 4.
     */
    public static int[] statusColors = {
        R.color.ics_gray,
        R.color.ics_blue,
        R.color.ics_green,
        R.color.ics_yellow,
        R.color.ics_orange,
        R.color.ics_red
        };

    // text colors matching statusColors
    public static int[] textColors = {
        android.R.color.white,
        android.R.color.white,
        android.R.color.white,
        android.R.color.black,
        android.R.color.white,
        android.R.color.white   };

    /**
     * Indexed by the grade from findGradeIndex or computeGrade, so it needs one entry per interval
     * of the breaks table in use.
     */
    public static int[] statusIcons = {
        R.drawable.air_status_0, 
        R.drawable.air_status_1,
        R.drawable.air_status_2,
        R.drawable.air_status_3,
        R.drawable.air_status_4 };
    
    public static int[] whoIcons = {
        R.drawable.air_status_0, 
        R.drawable.air_status_who_1,
        R.drawable.air_status_who_2,
        R.drawable.air_status_who_3,
        R.drawable.air_status_who_4 };
    
    /**
     * Each table lists ascending interval edges: interval i runs from breaks[i] inclusive to
     * breaks[i+1] exclusive, so six edges give grades 0 to 4. The -100 and very large outer edges
     * bound the whole range.
     */
    public static final double[] khaiBreaks =   { -100, 0.0, 51.0, 101.0, 251.0, 100000.0 };
    public static final double[] pm10Breaks =   { -100, 0.0, 31.0, 81.0, 151.0, 100000.0 };
    public static final double[] pm25Breaks =   { -100, 0.0, 16.0, 36.0, 76.0, 100000.0 };
    public static final double[] o3Breaks =     { -100, 0.0, 0.031, 0.091, 0.151, 1000000.0 };
    public static final double[] coBreaks =     { -100, 0.0, 2.01, 9.01, 15.01, 1000000.0 };
    public static final double[] no2Breaks =    { -100, 0.0, 0.021, 0.051, 0.151, 1000000.0 };
    public static final double[] so2Breaks =    { -100, 0.0, 0.031, 0.061, 0.201, 1000000.0 };
    /**
     * Alternative PM10 and PM2.5 edges with the same layout as the tables above.
     */
    public static final double[] whoPm10Breaks = { -100, 0.0, 51.0, 76.0, 101.0, 100000.0 };
    public static final double[] whoPm25Breaks = { -100, 0.0, 26.0, 37.7, 51.0, 100000.0 };
    public static final String[] pm10Limits = { "50", "70", "100" };
    public static final String[] pm25Limits = { "25", "37.5", "50" };
    public static final String[] o3Limits = { "0.03", "0.09", "0.15" };
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "---------------------------------------\n")
          .append( "Data   : " ).append( dataTime ).append( "-->" ).append( getTimeMillis() ).append( "\n" )
          .append( "SO2    : " ).append( so2Value ).append( "\n" )
          .append( "CO     : " ).append( coValue ).append( "\n" )
          .append( "O3     : " ).append( o3Value ).append( "\n" )
          .append( "NO2    : " ).append( no2Value ).append( "\n" )
          .append( "PM10   : " ).append( pm10Value ).append( "\n" )
          .append( "KHAI   : " ).append( khaiValue ).append( "\n" )
          .append( "PM25   : " ).append( pm25Value ).append( "\n" )
          .append( "SO2  G : " ).append( so2Grade ).append( "\n" )
          .append( "CO   G : " ).append( coGrade ).append( "\n" )
          .append( "O3   G : " ).append( o3Grade ).append( "\n" )
          .append( "NO2  G : " ).append( no2Grade ).append( "\n" )
          .append( "PM10 G : " ).append( pm10Grade ).append( "\n" )
          .append( "KHAI G : " ).append( khaiGrade ).append( "\n" )
          .append( "PM25 G : " ).append( pm25Grade ).append( "\n" );
        return sb.toString();
    }
    
    /**
     * Normalizes all fourteen value and grade fields, so '-', null and empty all become ''.
     */
    public void cleanValues()
    {
        so2Value = cleanValue( so2Value );
        coValue = cleanValue( coValue );
        o3Value = cleanValue( o3Value );
        no2Value = cleanValue( no2Value );
        pm10Value = cleanValue( pm10Value );
        khaiValue = cleanValue( khaiValue );
        pm25Value = cleanValue( pm25Value );
        so2Grade = cleanValue( so2Grade );
        coGrade = cleanValue( coGrade );
        o3Grade = cleanValue( o3Grade );
        no2Grade = cleanValue( no2Grade );
        pm10Grade = cleanValue( pm10Grade );
        pm25Grade = cleanValue( pm25Grade );
        khaiGrade = cleanValue( khaiGrade );
    }
    
    private String cleanValue( String value )
    {
        if( "-".equals(value) || TextUtils.isEmpty(value) )
            value = "";
        return value;
    }
    
    /**
     * Parses dataTime with the pattern yyyy-MM-dd HH:mm in the device's default time zone (the
     * locale only affects symbols). Returns epoch milliseconds, or -1 when dataTime is empty or
     * does not parse.
     */
    public long getTimeMillis()
    {
        try {
            if( !TextUtils.isEmpty(dataTime) )
            {
                SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA);
                Date date = sdfParse.parse( dataTime );
                // This block only logs the parsed calendar date and does not change the result.
                if( LogSettings.verbose )
                {
                    Calendar cal = Calendar.getInstance( Locale.KOREA );
                    cal.setTime( date );
                    int day = cal.get( Calendar.DATE );
                    int year = cal.get( Calendar.YEAR );
                    int month = cal.get( Calendar.MONTH );
                    month += 1;
                    if( LogSettings.verbose )
                        Log.d( ">>>>> AirDustInfo <<<<<", String.format("%d-%02d-%02d", year, month, day) );
                }
                return date.getTime();
            }
        }
        catch( Exception e ) 
        {
            if( LogSettings.verbose )
                e.printStackTrace();
        }
        return -1;
    }
    
    /**
     * Linear scan for the interval that holds value. With pm10Breaks and 45, breaks[2]=31 <= 45 <
     * breaks[3]=81, so it returns 2. A value below the first edge, at or above the last edge, or
     * NaN matches nothing and also falls back to 0.
     */
    public static int findGradeIndex( double value, double[] breaks )
    {
        int len = breaks.length;
        for( int i = 0; i < (len-1); i++ )
        {
            if( breaks[i] <= value && value < breaks[i+1] )
                return i;
        }
        return 0;   //Excep case
    }
    
    /**
     * The value is parsed with -1.0 as fallback and the grade with 0. A reading of -1 gives 0
     * whatever the grade is. A non-zero server grade is returned as is; otherwise the grade is
     * derived from breaks, e.g. value '45' and grade '0' with pm10Breaks give 2.
     */
    public static int computeGrade( String value, String grade, double[] breaks )
    {
        double reading = NumberParser.parseDouble( value, -1.0 );
        int    serverGrade = NumberParser.parseOrDefault( grade, 0 );
        if( reading == -1 )
            return 0;
        return ( serverGrade == 0 )? findGradeIndex( reading, breaks ) : serverGrade;
    }
    
    /**
     * Keys equal the XML tag names, and the PM2.5 keys are taken from the parser's tag constants,
     * so changing those constants also changes these keys. The station name goes under 'station'.
     */
    public ContentValues toContentValues( String stationName )
    {
        ContentValues values = new ContentValues();
        values.put( "dataTime", dataTime );
        values.put( "so2Value", so2Value );
        values.put( "no2Value", no2Value );
        values.put( "coValue", coValue );
        values.put( "o3Value", o3Value );
        values.put( "pm10Value", pm10Value );
        values.put( AirXmlParser.pm25ValueTag, pm25Value );
        values.put( "khaiValue", khaiValue );
    
        values.put( "so2Grade", so2Grade );
        values.put( "no2Grade", no2Grade );
        values.put( "coGrade", coGrade );
        values.put( "o3Grade", o3Grade );
        values.put( "pm10Grade", pm10Grade );
        values.put( AirXmlParser.pm25GradeTag, pm25Grade );
        values.put( "khaiGrade", khaiGrade );
    
        values.put( "station", stationName );
        return values;
    }
    
    public boolean hasDataTime()
    {
        return !TextUtils.isEmpty( dataTime );
    }

}
