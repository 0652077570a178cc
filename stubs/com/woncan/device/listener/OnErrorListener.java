// Stand-in for the device SDK's OnErrorListener.
package com.woncan.device.listener;

public interface OnErrorListener {
    void onError(Exception e);
}
