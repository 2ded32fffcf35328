/*
 * Holds a place's name, image and location as strings; its only behaviour is a readable text dump.
 */
package org.brivelor.app.weather.data.weather.model;

public class PlaceInfo {
	public String name;
	public String image;
	public String location;

    @Override
    public String toString() {
        return "=======================================\n"
                + "NAME : " + name + "\n"
                + "IMAGE : " + image + "\n"
                + "LOCATION : " + location + "\n";
    }

}
