// Stand-in for the device SDK's DeviceInfo bean.
package com.woncan.device.bean;

public class DeviceInfo {
    private final String serialNumber, firmwareVersion, hardwareVersion;

    public DeviceInfo(String serialNumber, String firmwareVersion, String hardwareVersion) {
        this.serialNumber = serialNumber;
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }
}
