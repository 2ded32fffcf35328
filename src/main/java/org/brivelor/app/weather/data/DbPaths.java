/*
 * Resolves absolute paths of the weather and air-info databases through the Context's database
 * location. getDbPath caches both paths on its first call with a non-null Context, so later calls
 * may pass null. Type 1 selects the weather database and every other type the air-info one.
 */
package org.brivelor.app.weather.data;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class DbPaths {
    
    // db type 1 is the weather db, any other type is the air info db
    public static int[]    dbTypes = { 1, 2 };
    public static String[] dbNames = { "weather.db", "airinfo.db" };
    
    private static String weatherDbPath = null;
    private static String airDbPath = null;
    
    public static String getDbPath( Context ctx, int dbType )
    {
        if( ctx != null )
        {
            if( TextUtils.isEmpty(weatherDbPath) )
            {
                File f = ctx.getDatabasePath( "weather.db" );
                if( f != null )
                    weatherDbPath = f.getAbsolutePath();
            }
            if( TextUtils.isEmpty(airDbPath) )
            {
                File f = ctx.getDatabasePath( "airinfo.db" );
                if( f != null )
                    airDbPath = f.getAbsolutePath();
            }
        }
        // Returns null if no earlier call has supplied a Context that resolved the path.
        return ( dbType == 1 )? weatherDbPath : airDbPath;
    }
    
    public static String getDbDir( Context ctx, int dbType )
    {
        return ( dbType == 1 )? 
                ctx.getDatabasePath( "weather.db" ).getParent() :
                ctx.getDatabasePath( "airinfo.db" ).getParent(); 
    }

}
