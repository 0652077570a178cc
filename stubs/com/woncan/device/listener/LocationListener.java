// Stand-in for the device SDK's LocationListener.
package com.woncan.device.listener;

import com.woncan.device.bean.WLocation;

public interface LocationListener {
    void onLocationChanged(WLocation location);

    void onStatusChanged(int status);
}
