// Stand-in for the device SDK's WLocation bean.
package com.woncan.device.bean;

public class WLocation {
    public final double latitude, longitude, altitude;

    public WLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }
}
