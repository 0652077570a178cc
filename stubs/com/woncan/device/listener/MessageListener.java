// Stand-in for the device SDK's MessageListener.
package com.woncan.device.listener;

import com.woncan.device.bean.DeviceMessage;

public interface MessageListener {
    void onMessageReceiver(DeviceMessage message);
}
