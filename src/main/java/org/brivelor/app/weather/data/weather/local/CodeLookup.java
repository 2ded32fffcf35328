/*
 * Maps a code to a 10-digit region code read from the codes.xml asset and derives province and
 * city codes from its leading digits. getInstance creates one shared instance and loads the table;
 * lookupRegion then reads from it.
 */
package org.brivelor.app.weather.data.weather.local;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

public class CodeLookup {
    public static class RegionCode {
        public String cityCode, provinceCode;
        public String code;
    }

    private static CodeLookup instance;
    /**
     * Stays null until the first load; after that it is non-null even if reading the asset failed,
     * which leaves an empty table.
     */
    private Properties codes = null;

    private void loadCodes(final Context context) {
        if(codes == null) {

            codes = new Properties();

            try {
                InputStream in = context.getAssets().open("codes.xml");
                codes.loadFromXML(in);
                in.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CodeLookup() {
    }

    public static CodeLookup getInstance(Context context) {
        if(instance == null) {
            instance = new CodeLookup();
        }

        // Runs on every call but reads the asset only once, because loadCodes returns early once
        // the table exists.
        instance.loadCodes(context);
        return instance;
    }

    public RegionCode lookupRegion(String code) {
        if(TextUtils.isEmpty(code)) return null;

        // Region codes are 10 digits; province and city codes are derived from the leading digits
        String regionCode = (String)codes.get(code);
        if(TextUtils.isEmpty(regionCode) || regionCode.length() != 10) {
            return null;
        }

        RegionCode info = new RegionCode();

        info.code = regionCode;
        // Example: region 1234567890 gives province 1200000000 and city 1234000000.
        info.provinceCode = String.format("%s00000000", regionCode.substring(0, 2));
        info.cityCode = String.format("%s000000", regionCode.substring(0, 4));

        return info;
    }
}
