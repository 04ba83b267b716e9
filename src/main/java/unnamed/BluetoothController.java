/*
 * A public adapter field that starts null and that callers fill in and read.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

/**
 * Holds the Bluetooth adapter, which the panel fetches when it is first used.
 */
public class BluetoothController {
    public BluetoothAdapter adapter;
}
