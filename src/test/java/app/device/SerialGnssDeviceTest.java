/*
 * Robolectric tests that drive SerialGnssDevice over a GnssReceiver fake serial port and, where a
 * test needs one, a local GnssServer. Every listener pushes its event into one blocking queue.
 * next(type) takes events from that queue in order until one of the wanted type arrives, and
 * awaitWritten polls what the device wrote to the port. Tests that use the server set the static
 * SerialGnssDevice.server URL before connect(). tearDown disconnects the device and stops any
 * server.
 */
package app.device;

import static org.junit.Assert.*;

import android.content.Context;

import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;
import com.woncan.device.listener.LocationListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GnssReceiver;
import standin.GnssServer;

@RunWith(RobolectricTestRunner.class)
public class SerialGnssDeviceTest {
    static final String GGA = "$GNGGA,085959.00,3958.9076,N,11619.6812,E,4,18,0.7,52.3,M,-8.6,M,1.0,0000*5C\r\n";
    /**
     * Events of every kind, in arrival order; next() drops each non-matching event it passes, so
     * later calls never see them again.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    final GnssReceiver receiver = new GnssReceiver();
    final Context context = RuntimeEnvironment.getApplication();
    SerialGnssDevice device;
    GnssServer server;

    /**
     * Builds a fresh device on the fake port. Statuses reach the queue as Integers, which is how
     * tests tell them from other events.
     */
    void connect() {
        device = new SerialGnssDevice(context, receiver);
        device.setDeviceInfoListener(events::add);
        device.setMessageListener(events::add);
        device.setSatelliteListener(events::add);
        device.setLocationListener(new LocationListener() {
            public void onLocationChanged(WLocation location) {
                events.add(location);
            }

            public void onStatusChanged(int status) {
                events.add(status);
            }
        });
    }

    <T> T next(Class<T> type) throws InterruptedException {
        // Each wait is capped at 10 seconds; a quiet queue ends the loop and fails with "no
        // <Type>".
        for (Object event; (event = events.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    void awaitWritten(String text) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about 10 seconds), then asserts, printing everything
        // written so far.
        for (int i = 0; i < 200 && !receiver.written.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(receiver.written.toString(), receiver.written.toString().contains(text));
    }

    @After
    public void tearDown() {
        device.disconnect();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void connectsAndForwardsDeviceInfo() throws Exception {
        connect();
        // Connecting happens in the constructor: right after it, the device reports connected and
        // the fake port is open with DTR raised.
        assertTrue(device.isConnect() && receiver.open && receiver.dtr);
        awaitWritten("$DINFO\r\n");
        receiver.send("$DINFO,SN0001,1.0.0,HW2\r\n");
        DeviceInfo info = next(DeviceInfo.class);
        assertEquals("SN0001 1.0.0 HW2", info.getSerialNumber() + " " + info.getFirmwareVersion() + " " + info.getHardwareVersion());
        // getDeviceInfo must return the very object handed to the listener.
        assertSame(info, device.getDeviceInfo());
    }

    @Test
    public void forwardsLocationMessagesAndSatellites() throws Exception {
        connect();
        // The GGA line is split across two reads, so a location appears only if partial input is
        // joined before parsing.
        receiver.send(GGA.substring(0, 30));
        receiver.send(GGA.substring(30) + "$GPGSV,1,1,02,05,45,120,42,12,30,200,*7A\r\n$GNTXT,01,01,02,hello\r\n");
        WLocation location = next(WLocation.class);
        // 3958.9076 N is 39 + 58.9076/60 = 39.98179; 11619.6812 E is 116 + 19.6812/60 = 116.32802.
        assertEquals(39.98179, location.latitude, 1e-5);
        assertEquals(116.32802, location.longitude, 1e-5);
        assertEquals(52.3, location.altitude, 1e-9);
        // Because next() drops what it skips, this sequence requires the location, then its GGA
        // message (type 0), then the satellites, then the TXT message (type 1).
        DeviceMessage gga = next(DeviceMessage.class);
        assertEquals(0, gga.getType());
        assertTrue(new String(gga.getMessage()).startsWith("$GNGGA,085959.00,"));
        Satellite[] satellites = next(Satellite[].class);
        assertEquals(2, satellites.length);
        assertEquals("5 45 120 42", satellites[0].prn + " " + satellites[0].elevation + " " + satellites[0].azimuth + " " + satellites[0].snr);
        // The second satellite's SNR field is empty before the checksum and must come out as 0.
        assertEquals("12 0", satellites[1].prn + " " + satellites[1].snr);
        DeviceMessage other = next(DeviceMessage.class);
        assertEquals(1, other.getType());
        assertEquals("$GNTXT,01,01,02,hello", new String(other.getMessage()));
    }

    @Test
    public void writesSetsRateOnlyWhileConnected() throws Exception {
        connect();
        device.write("$PING\r\n".getBytes());
        device.set5Hz();
        device.set1Hz();
        // One contiguous match: the 5 Hz command, then the 1 Hz command, written back to back.
        awaitWritten("$DRATE,200\r\n$DRATE,1000\r\n");
        assertTrue(receiver.written.toString().contains("$PING\r\n"));
        device.disconnect();
        // After disconnect, set5Hz must write nothing; the pause gives a stray write time to show
        // up.
        device.set5Hz();
        Thread.sleep(300);
        assertFalse(device.isConnect() || receiver.open);
        assertTrue(receiver.written.toString().endsWith("$DRATE,1000\r\n"));
    }

    @Test
    public void serialErrorReportsStatus() throws Exception {
        connect();
        receiver.unplug();
        // A read error on the port must surface as status -1.
        assertEquals(Integer.valueOf(-1), next(Integer.class));
    }

    @Test
    public void updatesFirmwareOnlyWhenServerHasAnother() throws Exception {
        byte[] firmware = new byte[2500];
        // A fixed seed keeps the firmware bytes the same on every run.
        new Random(1).nextBytes(firmware);
        server = new GnssServer("2.0.0", firmware);
        SerialGnssDevice.server = server.url();
        connect();
        receiver.send("$DINFO,SN0001,2.0.0,HW2\r\n");
        next(DeviceInfo.class);
        device.update(context, progress -> events.add("progress " + progress));
        // The device already reports the server's version, so update gives status 20001 and
        // downloads nothing.
        assertEquals(Integer.valueOf(20001), next(Integer.class));

        receiver.send("$DINFO,SN0001,1.0.0,HW2\r\n");
        next(DeviceInfo.class);
        device.update(context, progress -> events.add("progress " + progress));
        assertEquals(Integer.valueOf(20000), next(Integer.class));
        // Skips the progress events up to 100.
        while (!next(String.class).equals("progress 100")) {
        }
        File file = new File(context.getExternalFilesDir("download"), "firmware.bin");
        assertArrayEquals(firmware, Files.readAllBytes(file.toPath()));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The whole port output is expected: connect's $DINFO, nothing from the first update, then
        // the update header with the server's version and length, then the raw firmware.
        expected.write("$DINFO\r\n$DUPDATE,2.0.0,2500\r\n".getBytes());
        expected.write(firmware);
        assertArrayEquals(expected.toByteArray(), receiver.written.toByteArray());
    }

    @Test
    public void correctionsFollowEachGgaOnlyForRegisteredSerial() throws Exception {
        // Only SN0001 has a correction account on this server.
        server = new GnssServer("1.0.0", new byte[0], "SN0001");
        SerialGnssDevice.server = server.url();
        connect();
        receiver.send("$DINFO,SN0002,1.0.0,HW2\r\n");
        // Waits a fixed second, because success here means that no status arrives for the
        // unregistered serial.
        Thread.sleep(1000);
        assertFalse(events.stream().anyMatch(Integer.class::isInstance));

        receiver.send("$DINFO,SN0001,1.0.0,HW2\r\n");
        assertEquals(Integer.valueOf(1), next(Integer.class));
        receiver.send(GGA);
        // Each GGA must be followed by a $DCORR line carrying the account key and that GGA's time
        // field.
        awaitWritten("$DCORR,key-SN0001,085959.00\r\n");
        receiver.send(GGA.replace("085959.00", "090000.00"));
        awaitWritten("$DCORR,key-SN0001,090000.00\r\n");
    }
}
