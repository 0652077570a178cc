// Stand-in for the device SDK's SatelliteListener.
package com.woncan.device.listener;

import com.woncan.device.bean.Satellite;

public interface SatelliteListener {
    void onSatelliteListener(Satellite[] satellites);
}
