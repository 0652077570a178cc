// Stand-in for the device SDK's OnDataReceiveListener.
package com.woncan.device.listener;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;

public interface OnDataReceiveListener {
    void onDeviceInfoReceiver(DeviceInfo deviceInfo);

    void onLocationChanged(WLocation location);

    void onStatusChanged(int status);

    void onOutputListener(byte[] data);

    void onMessageReceiver(DeviceMessage message);

    void onSatelliteListener(Satellite[] satellites);
}
