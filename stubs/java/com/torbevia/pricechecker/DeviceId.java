/*
 * Stand-in for the device's part of the hardware id: Android gives each device an ANDROID_ID, from
 * which PriceChecker makes its hardware id, and Robolectric's device has none. Robolectric calls this
 * plug-in (see META-INF/services) before it creates the app, so the app finds one as on a device.
 */
package com.torbevia.pricechecker;

import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class DeviceId implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "3f9a6b2c1d0e4f58");
    }
}
