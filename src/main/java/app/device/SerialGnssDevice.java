/*
 * Implements Device for a GNSS receiver on a USB serial port. connect opens port 0 of the driver
 * and starts a reader that feeds BDPJni. It also registers a DeviceDataForwarder and a
 * QXReceiverListener that call back into this object's public listener fields, and starts a single
 * writer thread. Output bytes from BDPJni pass through outputQueue to writeLoop, which writes them
 * to the port. update asks the server for firmware and downloads it through
 * FirmwareDownloadCallback. After that, progressIndex and progressTotal let writeLoop report
 * percentages.
 */
package app.device;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import com.woncan.device.Device;
import com.woncan.device.DeviceManager;
import com.woncan.device.bdp.BDPJni;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.listener.DeviceInfoListener;
import com.woncan.device.listener.LocationListener;
import com.woncan.device.listener.MessageListener;
import com.woncan.device.listener.OnErrorListener;
import com.woncan.device.listener.ProgressListener;
import com.woncan.device.listener.QXReceiverListener;
import com.woncan.device.listener.SatelliteListener;

import app.difference.DifferenceSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class SerialGnssDevice implements Device {
    public static String server = "https://gnss.example";
    public LocationListener locationListener;
    public DeviceInfoListener deviceInfoListener;
    public MessageListener messageListener;
    public SatelliteListener satelliteListener;
    public SerialConnection serial;
    public boolean connected;
    public DeviceInfo deviceInfo;
    /**
     * -1 means no update is running. FirmwareDownloadCallback sets it to 0 on an OkHttp thread,
     * and writeLoop increments it on the write thread, hence volatile. progressTotal holds the
     * count returned by BDPJni.update.
     */
    public volatile int progressIndex = -1;
    public volatile int progressTotal = 0;
    public DifferenceSource differenceSource;
    public Thread writeThread;


    /**
     * This queue is unbounded and drained only by writeLoop, so items are written in arrival order
     * from one thread.
     */
    public final BlockingQueue<byte[]> outputQueue = new LinkedBlockingDeque<>();

    public SerialGnssDevice(Context context, UsbSerialDriver driver) {
        connect(context, driver);
    }

    /**
     * Blocks on take until an item arrives, writes it, and counts it while an update runs. With
     * progressTotal 40, the 10th item reports 10*100/40 = 25. The 40th item reports 100 and resets
     * the counters. An interrupt is printed and the loop keeps going, and the 50 ms sleep spaces
     * consecutive writes.
     */
    private void writeLoop() {
        while (true) {
            try {
                byte[] data = outputQueue.take();
                if (data == null) {
                    continue;
                }
                write(data);
                if (progressIndex != -1) {
                    progressIndex++;
                    if (progressTotal != 0) {
                        if (progressListener != null) {
                            // Multiplying before the integer division keeps precision: 1*100/3
                            // gives 33, whereas 1/3*100 would give 0.
                            progressListener.onProgress(progressIndex * 100 / progressTotal);
                        }
                    }
                    // Reaching the total returns the fields to -1 and 0 and drops the listener, so
                    // later writes are not counted.
                    if (progressIndex == progressTotal) {
                        progressTotal = 0;
                        progressIndex = -1;
                        progressListener = null;
                    }
                }
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setDeviceInfoListener(DeviceInfoListener listener) {
        this.deviceInfoListener = listener;
    }

    @Override
    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    @Override
    public void setSatelliteListener(SatelliteListener listener) {
        this.satelliteListener = listener;
    }

    /**
     * The null check starts at most one writer per instance, even though connect calls this after
     * every successful setup.
     */
    public void startWriteThread() {
        if (writeThread == null) {
            writeThread = new Thread(this::writeLoop);
            writeThread.start();
        }
    }


    @Override
    public synchronized void disconnect() {
        connected = false;
        DeviceManager.getInstance().stopConnectHeart();
        if (serial != null) {
            serial.close();
        }
        BDPJni.removeListener();
        this.locationListener = null;
        serial = null;
        BDPJni.stopQX();
    }

    /**
     * connected is set only after every step succeeds. An exception is printed and leaves a fresh
     * instance with connected false.
     */
    public final void connect(Context context, UsbSerialDriver driver) {
        String path = context.getFilesDir().getPath();
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        try {
            //获取串口，板块目前统一使用第0位
            UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
            if (serial != null) {
                serial.close();
            }
            serial = new SerialConnection(driver.getPorts().get(0));
            // A serial read error reports status -1 to the location listener, then asks
            // DeviceManager to disconnect.
            serial.errorListener = new OnErrorListener() {
                @Override
                public void onError(Exception e) {
                    if (locationListener != null) {
                        locationListener.onStatusChanged(-1);
                    }
                    DeviceManager.disconnect();
                }
            };
            serial.port.open(connection);
            serial.port.setDTR(true);
            // The I/O manager reads from this port, so it is built and started only after the port
            // is open.
            serial.ioManager = new SerialInputOutputManager(serial.port, serial);
            serial.ioManager.setReadTimeout(500);
            serial.ioManager.start();
            BDPJni.getDeviceInfo();
            BDPJni.setDataReceiverListener(new DeviceDataForwarder(this));
            // A new DifferenceSource is made on every connect, with the app files directory as its
            // path. The forwarder checks it before posting the serial number or injecting
            // messages.
            differenceSource = new DifferenceSource();
            differenceSource.path = path;
            BDPJni.setOnchangeListener(new QXReceiverListener() {
                @Override
                public void onNMEAReceive(long NMEANum, String NMEA) {
                }

                @Override
                public void ModuleSendCallback(byte[] data) {
                    //接受到模块发来的消息
                    BDPJni.sendEphemeris(data);
                }

                @Override
                public void onStatusCallback(int status) {
                    if (locationListener != null) {
                        locationListener.onStatusChanged(status);
                    }
                }
            });
            connected = true;
            startWriteThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public synchronized void write(byte[] data) {
        if (serial != null) {
            try {
                serial.port.write(data, 3000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLocationListener(LocationListener listener) {
        this.locationListener = listener;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public boolean isConnect() {
        return connected;
    }


    public volatile ProgressListener progressListener;

    @Override
    public void update(Context context, ProgressListener listener) {
        if (deviceInfo == null) {
            return;
        }
        this.progressListener = listener;
        // The file is created only when its parent is, or can be made into, a directory.
        File file = new File(context.getExternalFilesDir("download"), "firmware.bin");
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            boolean dirReady = false;
            if (parentFile != null) {
                if (parentFile.exists()) {
                    dirReady = parentFile.isDirectory();
                } else {
                    dirReady = parentFile.mkdirs();
                }
            }
            if (dirReady) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("device_sn", deviceInfo.getSerialNumber())
                .add("firmware_version", deviceInfo.getFirmwareVersion())
                .add("hardware_version", deviceInfo.getHardwareVersion())
                .build();
        Request request = new Request.Builder()
                .url(server + "/api/version/get")
                .post(body)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String data = body.string();
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = json.optInt("code");
                        // Only code 10000 starts the download. Each parsed reply is also reported
                        // as status 10000 + code, so 10000 becomes 20000 and 3 becomes 10003.
                        if (code == 10000) {
                            JSONObject dataJson = json.optJSONObject("data");
                            String url = dataJson.optString("firmware_url");
                            String extCode = dataJson.optString("ext_code");
                            downloadAndSaveFirmwareFile(file, url, extCode);
                        }
                        if (locationListener != null) {
                            locationListener.onStatusChanged(10000 + code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void downloadAndSaveFirmwareFile(File file, String url, String extCode) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        new OkHttpClient().newCall(request).enqueue(new FirmwareDownloadCallback(this, file, extCode));
    }

    @Override
    public void set5Hz() {
        if (this.connected) {
            BDPJni.setRate(200);
        }
    }

    @Override
    public void set1Hz() {
        if (this.connected) {
            BDPJni.setRate(1000);
        }
    }


}
