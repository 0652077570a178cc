// Stand-in for the device SDK's Satellite bean.
package com.woncan.device.bean;

public class Satellite {
    public final int prn, elevation, azimuth, snr;

    public Satellite(int prn, int elevation, int azimuth, int snr) {
        this.prn = prn;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.snr = snr;
    }
}
