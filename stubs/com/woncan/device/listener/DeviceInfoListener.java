// Stand-in for the device SDK's DeviceInfoListener.
package com.woncan.device.listener;

import com.woncan.device.bean.DeviceInfo;

public interface DeviceInfoListener {
    void onDeviceInfoReceiver(DeviceInfo deviceInfo);
}
