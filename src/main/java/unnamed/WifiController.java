/*
 * Holds the WifiManager, fetched from the application context rather than from the Context passed
 * in, which may be an Activity.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds the WifiManager that the panel switches Wi-Fi through.
 */
public class WifiController {
    public final WifiManager wifiManager;

    public WifiController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
