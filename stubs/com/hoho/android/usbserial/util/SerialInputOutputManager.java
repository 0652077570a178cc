// Stand-in for the usb-serial library's read loop: reads the port on its own thread.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SerialInputOutputManager {
    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    public final UsbSerialPort port;
    public volatile Listener listener;
    public volatile boolean running;
    public int readTimeout;

    public SerialInputOutputManager(UsbSerialPort port, Listener listener) {
        this.port = port;
        this.listener = listener;
    }

    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Neither checks nor records an earlier start, unlike the library, which throws
     * IllegalStateException when already started.
     */
    public void start() {
        running = true;
        new Thread(this::readLoop).start();
    }

    public void stop() {
        running = false;
    }

    private void readLoop() {
        byte[] buffer = new byte[4096];
        try {
            while (running) {
                int size = port.read(buffer, readTimeout);
                Listener current = listener;
                if (size > 0 && current != null) {
                    current.onNewData(Arrays.copyOf(buffer, size));
                }
            }
        } catch (IOException e) {
            Listener current = listener;
            if (current != null) {
                current.onRunError(e);
            }
        }
    }
}
