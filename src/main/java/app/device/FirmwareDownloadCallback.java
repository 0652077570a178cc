/*
 * Streams a downloaded firmware body into the given file, then starts the update through
 * BDPJni.update with the file path and the extension code. The value that update returns becomes
 * the device's progressTotal, and progressIndex is reset to 0. This switches the device's write
 * loop into counting mode, so each later queued output advances the reported percentage. A failed
 * call is ignored, and a non-success response is only closed.
 */
package app.device;

import com.woncan.device.bdp.BDPJni;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class FirmwareDownloadCallback implements Callback {
    public final SerialGnssDevice device;
    public final File firmwareFile;
    public final String extCode;

    public FirmwareDownloadCallback(SerialGnssDevice device, File firmwareFile, String extCode) {
        this.device = device;
        this.firmwareFile = firmwareFile;
        this.extCode = extCode;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) {
        if (response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                //获取到文件流后，开始写入文件
                InputStream is = body.byteStream();
                DataOutputStream os = null;
                try {
                    byte[] buffer = new byte[1024];
                    int size = 0;
                    os = new DataOutputStream(new FileOutputStream(firmwareFile));
                    // read returns -1 at the end of the stream. Each pass writes only the bytes
                    // actually read, so a short final read of 300 bytes writes 300, not the full
                    // 1024.
                    while ((size = is.read(buffer)) != -1) {
                        os.write(buffer, 0, size);
                        os.flush();
                    }
                    //成功写入，开始调用升级
                    device.progressIndex = 0;
                    device.progressTotal = BDPJni.update(firmwareFile.getAbsolutePath(), extCode);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //关闭流管道
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            response.close();
        }
    }
}
