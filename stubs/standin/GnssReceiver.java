// Stand-in for a GNSS receiver on a USB serial port: sends what it is given, keeps what is written to it.
package standin;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.US_ASCII;

public class GnssReceiver implements UsbSerialDriver, UsbSerialPort {
    public final ByteArrayOutputStream written = new ByteArrayOutputStream();
    public final BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
    public boolean open, dtr;
    public volatile boolean unplugged;

    public void send(String text) {
        sent.add(text.getBytes(US_ASCII));
    }

    public void unplug() {
        unplugged = true;
    }

    @Override
    public UsbDevice getDevice() {
        // Returns null, where the library's drivers return the USB device they were made for.
        return null;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return List.of(this);
    }

    @Override
    public void open(UsbDeviceConnection connection) {
        open = true;
    }

    @Override
    public void setDTR(boolean value) {
        dtr = value;
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (unplugged) {
            throw new IOException("unplugged");
        }
        try {
            // A timeout of 0 returns at once with 0 bytes here, whereas the library's read waits
            // without limit when given 0.
            byte[] data = sent.poll(timeoutMillis, TimeUnit.MILLISECONDS);
            if (data == null) {
                return 0;
            }
            System.arraycopy(data, 0, dest, 0, data.length);
            return data.length;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void write(byte[] src, int timeoutMillis) {
        written.write(src, 0, src.length);
    }

    @Override
    public void close() {
        open = false;
    }
}
