/*
 * Receives callbacks from the native BDPJni layer and relays them into a SerialGnssDevice. Device
 * info is stored on the device. When a difference source exists, the serial number and a random
 * number are posted to the server's difference endpoint, and a DifferenceCallback handles the
 * reply. Locations, messages and satellites go to whichever listeners the device holds at that
 * moment, and a null listener is skipped. Output bytes are only queued, so the device's write
 * thread sends them. Type-0 messages are passed back into BDPJni while a difference source is set.
 */
package app.device;

import com.woncan.device.bdp.BDPJni;
import com.woncan.device.bean.DeviceInfo;
import com.woncan.device.bean.DeviceMessage;
import com.woncan.device.bean.Satellite;
import com.woncan.device.bean.WLocation;
import com.woncan.device.listener.OnDataReceiveListener;

import app.difference.DifferenceCallback;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DeviceDataForwarder implements OnDataReceiveListener {
    public final SerialGnssDevice device;

    public DeviceDataForwarder(SerialGnssDevice device) {
        this.device = device;
    }

    @Override
    public void onDeviceInfoReceiver(DeviceInfo deviceInfo) {
        this.device.deviceInfo = deviceInfo;
        if (device.differenceSource != null) {
            //上传设备序列号和随机数到服务器
            OkHttpClient client = new OkHttpClient();
            String sn = deviceInfo.getSerialNumber();
            // Math.random() lies in [0,1), so this is an integer from 0 to 99; for example 0.734
            // gives 73. The same string is sent to the server and handed to the callback.
            String random = String.valueOf((int) Math.floor(Math.random() * 100));
            FormBody body = new FormBody.Builder()
                    .add("device_sn", sn).add("random_number", random)
                    .build();
            Request request = new Request.Builder().url(SerialGnssDevice.server + "/api/difference/get").post(body).build();
            client.newCall(request).enqueue(new DifferenceCallback(device.differenceSource, random));
        }
        if (device.deviceInfoListener != null) {
            device.deviceInfoListener.onDeviceInfoReceiver(deviceInfo);
        }

    }

    @Override
    public void onLocationChanged(WLocation location) {
        if (device.locationListener != null) {
            device.locationListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onOutputListener(byte[] data) {
        // Writing happens later on the device's write thread, which also counts each item while a
        // firmware update is running.
        device.outputQueue.offer(data);
    }

    @Override
    public void onMessageReceiver(DeviceMessage message) {
        if (device.messageListener != null) {
            device.messageListener.onMessageReceiver(message);
        }
        if (device.differenceSource != null) {
            if (message.getType() == 0) {
                BDPJni.injectSourceData(message.getMessage());
            }
        }
    }

    @Override
    public void onSatelliteListener(Satellite[] satellites) {
        if (device.satelliteListener != null) {
            device.satelliteListener.onSatelliteListener(satellites);
        }
    }
}
