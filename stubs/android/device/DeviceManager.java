/*
 * Stand-in for android.device.DeviceManager, the handheld maker's platform API, which no registry
 * serves. Only the member that the reader calls: the device id, taken from the device's Build.
 */
package android.device;

import android.os.Build;

public class DeviceManager {

    public String getDeviceId() {
        return Build.SERIAL;
    }
}
