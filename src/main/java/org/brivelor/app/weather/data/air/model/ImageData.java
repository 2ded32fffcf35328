/*
 * Reads a JSON file from the app's files directory with Gson into a publish date and two DustImage
 * blocks, keyed PM10 and PM25. Each block holds an animation string and a list of image strings.
 * loadJson parses the file, then validate strips null entries from both image lists; any failure
 * returns null. isValid checks that the date and both lists are present, which toString needs
 * because it dereferences them without checks.
 */
package org.brivelor.app.weather.data.air.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.brivelor.app.weather.AppConfig;

public class ImageData {
        
    @SerializedName("PM10")
    public DustImage pm10;
    
    @SerializedName("PM25")
    public DustImage pm25;
    
    @SerializedName("publish_date")
    public String publishDate;
    
    public static class DustImage {
        public String animation;
        /**
         * Package-private, but Gson fills it by reflection from the JSON key "img".
         */
        ArrayList<String> img;
    }
    
    public static ImageData loadJson(Context context, String name) {
        ImageData imageData = null;
        // The name is taken relative to getFilesDir, so only files in app-private storage are
        // read.
        String fileName = context.getFilesDir().getAbsolutePath() + File.separator + name;
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            imageData = new Gson().fromJson(br, ImageData.class);
            // An empty file makes fromJson return null, so this call throws NullPointerException;
            // the catch then leaves the result null.
            imageData.validate();
        } catch (Exception e) {
            if (AppConfig.debug) e.printStackTrace();
        }
        return imageData;
    }
    
    private void validate() {
    	// remove null entries from the image lists
    	//PM10
    	if (pm10 != null) {
    		if (pm10.img != null) {
    			 // Iterator.remove deletes during iteration without
    			 // ConcurrentModificationException; for example ["a", null, "b"] becomes ["a",
    			 // "b"].
    			 Iterator<String> it = pm10.img.iterator();
    			 while(it.hasNext()) {
    				 String s = it.next();
    				 if (s == null) it.remove();
    			 }           			 
    		}
    	}
    	
    	//PM25 -> PM2.5
    	if (pm25 != null) {
    		if (pm25.img != null) {
    			 Iterator<String> it = pm25.img.iterator();
    			 while(it.hasNext()) {
    				 String s = it.next();
    				 if (s == null) it.remove();
    			 }           			 
    		}
    	}
    	
    }
    
    @Override
    public String toString() {
    	// Requires both blocks and their img lists to be non-null, meaning isValid is true, or
    	// this throws NullPointerException.
    	StringBuilder sb = new StringBuilder();
        sb.append("Pub Date  : ").append(publishDate).append("\n");
        sb.append("[PM10]").append("\n");
        sb.append("Animation : ").append(pm10.animation).append("\n");
        for (String img : pm10.img) {
        	sb.append("Images  : ").append(img).append("\n");	
        }
        sb.append("[PM25]").append("\n");
        sb.append("Animation : ").append(pm25.animation).append("\n");
        for (String img : pm25.img) {
        	sb.append("Images  : ").append(img).append("\n");	
        }
        return sb.toString();
    }
    
    public boolean isValid() {
        // Empty image lists still pass; only a missing date, block or list makes the data invalid.
        boolean valid = !TextUtils.isEmpty(publishDate);
        valid &= ((pm25 != null) && (pm25.img != null));
        valid &= ((pm10 != null) && (pm10.img != null));
        return valid;
    }
}
