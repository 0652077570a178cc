// Stand-in for the device SDK's DeviceManager; its heartbeat and device list are not part of this project.
package com.woncan.device;

public class DeviceManager {
    private static final DeviceManager instance = new DeviceManager();

    public static DeviceManager getInstance() {
        return instance;
    }

    public static void disconnect() {
    }

    public void stopConnectHeart() {
    }
}
