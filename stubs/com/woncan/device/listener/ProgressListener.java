// Stand-in for the device SDK's ProgressListener.
package com.woncan.device.listener;

public interface ProgressListener {
    void onProgress(int progress);
}
