/*
 * Checks the plugin answers to CheckPhoneGet. With no light sensor the device is reported as a
 * simulator. After a light sensor is added to the shadow SensorManager, it is not. A
 * CheckPermissionGet call made with the same arguments adds no message, since exactly two answers
 * are expected.
 */
package com.fenmetix.supersdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.fenmetix.libsupersdk.SuperSDK;
import com.fenmetix.supersdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

/** The game's CheckPhoneGet call is answered by AndCheckPhone through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class AndCheckPhoneTest {
    /**
     * Names the Unity object and callback method, which reappear as the first two arguments of
     * each recorded UnitySendMessage.
     */
    private static final String CALL = "{\"UNITY_OBJ\":\"Game\",\"UNITY_PLUGIN_CALLBACK\":\"OnPhone\"}";

    @Test
    public void checkPhoneAnswersWhetherTheDeviceLacksALightSensor() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the class-level message record, so only the answers from this test are compared.
        UnityPlayer.clearSentMessages();
        SuperSDK.callPlugin("CheckPhoneGet", CALL);
        // The answer is posted to the main looper and is recorded only after idling.
        shadowOf(Looper.getMainLooper()).idle();

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        SuperSDK.callPlugin("CheckPhoneGet", CALL);
        // This call sends nothing: the expected list holds only the two CheckPhoneGet answers.
        SuperSDK.callPlugin("CheckPermissionGet", CALL);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(
                "UnitySendMessage(Game, OnPhone, {\"isSimulator\":\"true\"})",
                "UnitySendMessage(Game, OnPhone, {\"isSimulator\":\"false\"})"), UnityPlayer.getSentMessages());
    }
}
