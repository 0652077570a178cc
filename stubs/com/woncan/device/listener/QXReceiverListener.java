// Stand-in for the device SDK's QXReceiverListener.
package com.woncan.device.listener;

public interface QXReceiverListener {
    void onNMEAReceive(long NMEANum, String NMEA);

    void ModuleSendCallback(byte[] data);

    void onStatusCallback(int status);
}
