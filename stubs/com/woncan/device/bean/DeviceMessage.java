// Stand-in for the device SDK's DeviceMessage bean: type 0 for a GGA line, 1 for any other.
package com.woncan.device.bean;

public class DeviceMessage {
    private final int type;
    private final byte[] message;

    public DeviceMessage(int type, byte[] message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public byte[] getMessage() {
        return message;
    }
}
