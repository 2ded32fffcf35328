/*
 * Reads air-quality XML responses from a stream with a pull parser, decoding the input as UTF-8.
 * parseItems builds one AirDustInfo per item element, while parseItemMap flattens the child tags
 * of items into a single name-to-text map. Both stop early when resultCode is '22' and record that
 * in the shared static noDataFlag, which each resultCode tag overwrites, so every parse writes the
 * same flag.
 */
package org.brivelor.app.weather.data.air.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AirXmlParser {

    /**
     * Tag names for PM2.5 values; AirDustInfo.toContentValues reuses them as column keys.
     */
    public static String pm25GradeTag = "pm25Grade";
    public static String pm25ValueTag = "pm25Value";
    
    private static boolean noDataFlag;
    
    /**
     * Each field tag is read with nextText, which consumes the element. Because info exists only
     * between an item's start and end tags, field tags are expected inside item elements. An I/O
     * or XML error is printed, and the items completed before it are still returned.
     */
    public static ArrayList<AirDustInfo> parseItems( InputStream in ) 
    {
        ArrayList<AirDustInfo> items = new ArrayList<AirDustInfo>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            XmlPullParser parser = factory.newPullParser();
            parser.setInput( in, "utf-8" );
            // Event loop: each pass handles the current event and then advances with next. Any
            // nextText call inside the pass first moves to the field's end tag.
            int eventType = parser.getEventType();
            AirDustInfo info = null;
            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                if( eventType == XmlPullParser.START_TAG )
                {
                    String name = parser.getName();
                    if( "item".equals(name) )
                        info = new AirDustInfo();
                    else if( "dataTime".equals(name) )
                        info.dataTime = parser.nextText();
                    else if( "so2Value".equals(name) )
                        info.so2Value = parser.nextText();
                    else if( "o3Value".equals(name) )
                        info.o3Value = parser.nextText();
                    else if( "no2Value".equals(name) )
                        info.no2Value = parser.nextText();
                    else if( "coValue".equals(name) )
                        info.coValue = parser.nextText();
                    else if( "pm10Value".equals(name) )
                        info.pm10Value = parser.nextText();
                    else if( pm25ValueTag.equals(name) )    //pm25 값용으로 사용되는 tag명
                        info.pm25Value = parser.nextText();
                    else if( "khaiValue".equals(name) )
                        info.khaiValue = parser.nextText();
                    else if( "so2Grade".equals(name) )
                        info.so2Grade = parser.nextText();
                    else if( "o3Grade".equals(name) )
                        info.o3Grade = parser.nextText();
                    else if( "no2Grade".equals(name) )
                        info.no2Grade = parser.nextText();
                    else if( "coGrade".equals(name) )
                        info.coGrade = parser.nextText();
                    else if( "pm10Grade".equals(name) )
                        info.pm10Grade = parser.nextText();
                    else if( pm25GradeTag.equals(name) )    //pm25 등급용으로 사용되는 tag명
                        info.pm25Grade = parser.nextText();
                    else if( "khaiGrade".equals(name) )
                        info.khaiGrade = parser.nextText();
                    else if( "resultCode".equals(name) )
                    {
                        String res = parser.nextText();
                        // The break leaves the while loop, so a '22' result returns whatever items
                        // were finished before it. Any other code clears the flag and parsing
                        // continues.
                        if( "22".equals(res) )
                        {
                            noDataFlag = true;
                            break;
                        }
                        noDataFlag = false;
                    }
                }
                else if( eventType == XmlPullParser.END_TAG )
                {
                    // An item is cleaned and added only when it closes, so values read into a
                    // partial item before an error are lost.
                    if( "item".equals(parser.getName()) )
                    {
                        info.cleanValues();
                        items.add( info );
                        if( LogSettings.verbose )
                            Log.d( ">> StationParser <<", info.toString() );
                        info = null;
                    }
                }
                eventType = parser.next();
            }
        }
        catch( IOException | XmlPullParserException e )
        {
            e.printStackTrace();
        }
        
        return items;
    }
    
    /**
     * All items write into the same map, so when several items carry the same tag the last one
     * wins. Unlike parseItems, an I/O or XML error empties the map, so the caller gets either a
     * full map or nothing.
     */
    public static HashMap<String, String> parseItemMap( InputStream in ) 
    {
        HashMap<String, String> itemMap = new HashMap<String, String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware( true );
            XmlPullParser parser = factory.newPullParser();
            parser.setInput( in, "utf-8" );
            // True only between an item's start and end tags, so tags outside items never enter
            // the map.
            boolean readItemValue = false;
            int eventType = parser.getEventType();
            while( eventType != XmlPullParser.END_DOCUMENT )
            {
                if( eventType == XmlPullParser.START_TAG )
                {
                    String name = parser.getName();
                    if( "item".equals(name) )
                    {
                        readItemValue = true;
                    }
                    else if( "resultCode".equals(name) )
                    {
                        String res = parser.nextText();
                        if( "22".equals(res) )
                        {
                            noDataFlag = true;
                            // Leaves the loop and returns the entries collected so far.
                            break;
                        }
                        noDataFlag = false;
                    }
                    else if( readItemValue )
                    {
                        // every tag of an item except these goes into the map
                        if( !"dataGubun".equals(name) && 
                                !"dataTime".equals(name) &&
                                !"itemCode".equals(name) )
                        {
                            // nextText throws if this element has child elements, which clears the
                            // whole map through the catch below.
                            String value = parser.nextText();
                            itemMap.put( name, value );
                        }
                    }
                }
                else if( eventType == XmlPullParser.END_TAG )
                {
                    if( "item".equals(parser.getName()) )
                    {
                        readItemValue = false;
                    }
                }
                eventType = parser.next();
            }
        }
        catch( IOException | XmlPullParserException e )
        {
            e.printStackTrace();
            itemMap.clear();
        }
        
        return itemMap;
    }

}
