// Stand-in for the device SDK's Device: what a connected receiver offers its caller.
package com.woncan.device;

import android.content.Context;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.DeviceInfoListener;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.listener.MessageListener;
import com.woncan.device.listener.ProgressListener;
import com.woncan.device.listener.SatelliteListener;

public interface Device {
    void setDeviceInfoListener(DeviceInfoListener listener);

    void setMessageListener(MessageListener listener);

    void setSatelliteListener(SatelliteListener listener);

    void setLocationListener(LocationListener listener);

    void disconnect();

    void write(byte[] data);

    DeviceInfo getDeviceInfo();

    boolean isConnect();

    void update(Context context, ProgressListener listener);

    void set5Hz();

    void set1Hz();
}
