// Stand-in for the usb-serial library's serial port.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Declares only some of the library port's calls; the library's port also has others, such as
 * setParameters, that this stub lacks.
 */
public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    void setDTR(boolean value) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    void write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
