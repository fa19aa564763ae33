package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInputEvent;

/**
 * The user's game pad for the start (the console's "call start.GamePad ..."): plugs a pad into the
 * machine, presses its keys and moves its left stick, as Android reports them to the game
 * activity and its game view. One pad at a time; its sticks have a flat (dead zone) of 0.1.
 */
public class GamePad {
    private static final int ID = 7;
    private static InputDevice pad;

    /** Plugs in a pad with that name; the game view hears of it as InputManager would tell it. */
    public static String connect(Activity activity, String name) {
        InputDevice.Builder builder = new InputDevice.Builder().setId(ID).setName(name)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ,
                MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER}) {
            builder.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        builder.addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
        builder.addMotionRange(MotionEvent.AXIS_HAT_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f);
        pad = builder.build();
        shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(pad);
        listener(activity).onInputDeviceAdded(ID);
        return "device " + ID;
    }

    public static void disconnect(Activity activity) {
        shadowOf(activity.getSystemService(InputManager.class)).removeInputDevice(ID);
        listener(activity).onInputDeviceRemoved(ID);
    }

    /** key BUTTON_A down|up (a KEYCODE_ name without its prefix). */
    public static boolean key(Activity activity, String keyName, String action) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, "up".equals(action) ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN,
                KeyEvent.keyCodeFromString("KEYCODE_" + keyName), 0, 0, ID, 0, 0, InputDevice.SOURCE_GAMEPAD);
        return activity.dispatchKeyEvent(withPad(event));
    }

    /** Moves the left stick to x, y (each -1 to 1; up is negative y, as Android reports it). */
    public static boolean stick(Activity activity, String x, String y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, Float.parseFloat(x));
        coords.setAxisValue(MotionEvent.AXIS_Y, Float.parseFloat(y));
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, ID, 0, InputDevice.SOURCE_JOYSTICK, 0);
        return ((View) listener(activity)).dispatchGenericMotionEvent(withPad(event));
    }

    // Robolectric answers InputEvent.getDevice() from the event's shadow.
    private static <T extends InputEvent> T withPad(T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(pad);
        return event;
    }

    /** The game view: the view of the game activity that listens for input devices. */
    private static InputManager.InputDeviceListener listener(Activity activity) {
        InputManager.InputDeviceListener found = find(activity.getWindow().getDecorView());
        if (found == null) {
            throw new IllegalStateException("no game view in " + activity.getClass().getName());
        }
        return found;
    }

    private static InputManager.InputDeviceListener find(View view) {
        if (view instanceof InputManager.InputDeviceListener) {
            return (InputManager.InputDeviceListener) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                InputManager.InputDeviceListener found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
