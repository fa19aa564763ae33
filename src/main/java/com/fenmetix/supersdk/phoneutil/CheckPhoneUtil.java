package com.fenmetix.supersdk.phoneutil;

import android.content.Context;
import android.hardware.SensorManager;

public class CheckPhoneUtil {
    /**
     * A real device without a light sensor is also reported as an emulator.
     */
    public static Boolean isSimulator(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        // A device without a light sensor is treated as an emulator
        return Boolean.valueOf(sensorManager.getDefaultSensor(5) == null);
    }
}
