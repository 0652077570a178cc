// Stand-in for the device SDK's native engine: parses the receiver's ASCII lines and writes its commands.
package com.woncan.device.bdp;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;
import com.woncan.device.listener.OnDataReceiveListener;
import com.woncan.device.listener.QXReceiverListener;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static java.nio.charset.StandardCharsets.US_ASCII;

public class BDPJni {
    private static final StringBuilder buffer = new StringBuilder();
    private static volatile OnDataReceiveListener listener;
    private static volatile QXReceiverListener qxListener;
    private static volatile boolean infoAsked;
    private static volatile String key;

    public static synchronized void injectData(byte[] data) {
        buffer.append(new String(data, US_ASCII));
        for (int end; (end = buffer.indexOf("\r\n")) >= 0; buffer.delete(0, end + 2)) {
            String line = buffer.substring(0, end);
            int star = line.indexOf('*');
            OnDataReceiveListener current = listener;
            if (current != null) {
                parse(current, star < 0 ? line : line.substring(0, star));
            }
        }
    }

    private static void parse(OnDataReceiveListener current, String line) {
        String[] f = line.split(",", -1);
        byte[] bytes = line.getBytes(US_ASCII);
        if (f[0].equals("$DINFO")) {
            current.onDeviceInfoReceiver(new DeviceInfo(f[1], f[2], f[3]));
        } else if (f[0].endsWith("GGA")) {
            current.onLocationChanged(new WLocation(degrees(f[2], f[3]), degrees(f[4], f[5]), number(f[9])));
            current.onMessageReceiver(new DeviceMessage(0, bytes));
        } else if (f[0].endsWith("GSV")) {
            Satellite[] satellites = new Satellite[(f.length - 4) / 4];
            for (int i = 0; i < satellites.length; i++) {
                int at = 4 + 4 * i;
                satellites[i] = new Satellite((int) number(f[at]), (int) number(f[at + 1]),
                        (int) number(f[at + 2]), (int) number(f[at + 3]));
            }
            current.onSatelliteListener(satellites);
        } else {
            current.onMessageReceiver(new DeviceMessage(1, bytes));
        }
    }

    private static double number(String field) {
        return field.isEmpty() ? 0 : Double.parseDouble(field);
    }

    private static double degrees(String field, String hemisphere) {
        double value = number(field);
        double degrees = Math.floor(value / 100);
        degrees += (value - degrees * 100) / 60;
        return hemisphere.equals("S") || hemisphere.equals("W") ? -degrees : degrees;
    }

    private static void output(byte[] data) {
        OnDataReceiveListener current = listener;
        if (current != null) {
            current.onOutputListener(data);
        }
    }

    private static void send(String command) {
        output((command + "\r\n").getBytes(US_ASCII));
    }

    public static void getDeviceInfo() {
        infoAsked = listener == null;
        send("$DINFO");
    }

    public static void setRate(int ms) {
        send("$DRATE," + ms);
    }

    public static int update(String path, String extCode) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(path));
        send("$DUPDATE," + extCode + "," + file.length);
        int writes = 1;
        for (int i = 0; i < file.length; i += 1024, writes++) {
            output(Arrays.copyOfRange(file, i, Math.min(file.length, i + 1024)));
        }
        return writes;
    }

    public static void setDataReceiverListener(OnDataReceiveListener dataListener) {
        listener = dataListener;
        if (infoAsked) {
            getDeviceInfo();
        }
    }

    public static void removeListener() {
        listener = null;
        qxListener = null;
    }

    public static void setOnchangeListener(QXReceiverListener changeListener) {
        qxListener = changeListener;
    }

    public static void startQX(String path, String account) {
        key = account;
        status(1);
    }

    public static void injectSourceData(byte[] gga) {
        String account = key;
        QXReceiverListener current = qxListener;
        if (account != null && current != null) {
            String time = new String(gga, US_ASCII).split(",")[1];
            current.ModuleSendCallback(("$DCORR," + account + "," + time + "\r\n").getBytes(US_ASCII));
        }
    }

    public static void sendEphemeris(byte[] data) {
        output(data);
    }

    public static void stopQX() {
        if (key != null) {
            key = null;
            status(0);
        }
    }

    private static void status(int status) {
        QXReceiverListener current = qxListener;
        if (current != null) {
            current.onStatusCallback(status);
        }
    }
}
