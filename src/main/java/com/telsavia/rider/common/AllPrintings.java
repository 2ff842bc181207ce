/*
 * Reads preferences for a given Context and offers a static check of whether a Bluetooth device is
 * currently connected.
 */
package com.telsavia.rider.common;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Method;

public class AllPrintings {

    Context context;
    private String selectedDeviceAddress;
    public AllPrintings(Context context) {
        this.context = context;
        // The default shared preferences and one editor are fetched once here and kept for the
        // object's lifetime.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

    }

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public static boolean isConnected(BluetoothDevice device) {
        try {
            // BluetoothDevice.isConnected() is hidden, so it is called by reflection
            Method m = device.getClass()
                    .getMethod("isConnected", (Class[]) null);
            return (boolean) m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            // Any failure, such as the method being absent or the call throwing, reaches callers
            // as an unchecked IllegalStateException rather than a false result.
            throw new IllegalStateException(e);
        }
    }
}
