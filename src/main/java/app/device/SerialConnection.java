/*
 * Wraps one USB serial port and its I/O manager. Each chunk read from the port is pushed straight
 * into BDPJni, and a read error reaches errorListener as a generic exception. close detaches the
 * listener and stops the manager before closing the port. It then nulls both, so a second close
 * returns at once.
 */
package app.device;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.woncan.device.bdp.BDPJni;
import com.woncan.device.listener.OnErrorListener;

import java.io.IOException;

public class SerialConnection implements SerialInputOutputManager.Listener {
    public UsbSerialPort port;
    public SerialInputOutputManager ioManager;
    public OnErrorListener errorListener;

    public SerialConnection(UsbSerialPort port) {
        this.port = port;
    }

    @Override
    public void onNewData(byte[] data) {
        BDPJni.injectData(data);
    }

    @Override
    public void onRunError(Exception e) {
        if (errorListener != null) {
            errorListener.onError(new Exception("Serial Exception "));
        }
    }


    public void close() {
        if (port == null) {
            return;
        }
        if (ioManager != null) {
            ioManager.setListener(null);
            ioManager.stop();
        }
        ioManager = null;
        try {
            this.port.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            port = null;
        }
    }
}
