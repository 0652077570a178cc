/*
 * Starts corrections in BDPJni with the set path and a key.
 */
package app.difference;

import com.woncan.device.bdp.BDPJni;

public class DifferenceSource {
    public String path;

    public void start(String key) {
        BDPJni.startQX(path, key);
    }
}
