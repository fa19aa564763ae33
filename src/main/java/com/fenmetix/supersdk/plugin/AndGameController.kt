/*
 * Routes game-controller input to listeners. It subscribes to bus events and keeps only motion and
 * key events whose source carries joystick, D-pad or gamepad bits. It hands those events to
 * InputEventController and sends each resulting JSON string through sendMsg. A DEBUG or INIT setup
 * event creates the input manager and reports controllers already connected as ADD. Device events
 * are dropped until that setup has run, and the devices map keeps names by id so a controller that
 * has vanished can still be named.
 */
package com.fenmetix.supersdk.plugin

import android.app.Activity
import android.content.Context
import android.view.InputDevice
import android.view.MotionEvent

import com.fenmetix.libsupersdk.bus.BusProvider
import com.fenmetix.libsupersdk.bus.Subscribe
import com.fenmetix.libsupersdk.event.DispatchGenericMotionEvent
import com.fenmetix.libsupersdk.event.DispatchKeyEvent
import com.fenmetix.libsupersdk.event.InputDeviceEvent
import com.fenmetix.libsupersdk.event.InputDeviceEvent.InputDeviceStatus
import com.fenmetix.libsupersdk.event.PluginEvent
import com.fenmetix.libsupersdk.inputmanagercompat.InputManagerCompat
import com.fenmetix.libsupersdk.manager.DataManager
import com.fenmetix.libsupersdk.util.JSONUtil
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.InputEventController
import com.fenmetix.supersdk.SuperSDKMessager
import com.fenmetix.supersdk.inputmanagercompat.AndroidEventListener
import com.fenmetix.supersdk.toJsonStr

class AndGameController {

    private val inputEventController = InputEventController()

    /**
     * Set only by setup; input-device events arriving before a DEBUG or INIT setup event are not
     * reported, and setup announces the devices connected by then.
     */
    private lateinit var mInputManager: InputManagerCompat

    private var eventListener: AndroidEventListener? = null
    private var unityObj: String? = null
    private var unityPluginCallback: String? = null

    private val devices = mutableMapOf<Int, String>()


    init {
        // Registering in init lets the instance receive bus events from construction onward, so
        // device events can arrive before setup and must be guarded.
        BusProvider.getInstance().register(this)
    }

    @Subscribe
    fun setup(event: PluginEvent) {
        // Falls back to the activity held by DataManager when the event's context is not an
        // Activity.
        val context = event.context as? Activity ?: DataManager.getInstance().activity
        // An event with no type, or with a type matching neither constant, changes nothing.
        val type = event.type ?: return
        when (type) {
            DEBUG -> {
                // A DEBUG event whose listener object is missing or of another type sets
                // eventListener to null.
                eventListener = event.getObjData("eventListener") as? AndroidEventListener
                initInputManager(context.applicationContext)
            }

            INIT -> {
                unityObj = event.getParams("UNITY_OBJ")
                unityPluginCallback = event.getParams("UNITY_PLUGIN_CALLBACK")
                initInputManager(context.applicationContext)
            }
        }
    }

    @Subscribe
    fun onGenericMotionEvent(event: DispatchGenericMotionEvent) {
        if (isGameController(event.motionEvent.source)) {
            // One motion event can yield several results, and each is sent as its own message.
            for (result in inputEventController.onGenericMotionEvent(event)) {
                sendMsg(result.toJsonStr())
            }
        }
    }

    @Subscribe
    fun onDispatchKeyEvent(event: DispatchKeyEvent) {
        if (isGameController(event.keyEvent.source)) {
            // A null result means the key event produced nothing worth reporting, so nothing is
            // sent.
            val result = inputEventController.onDispatchKeyEvent(event)
            result?.let { sendMsg(JSONUtil.mapToJsonStr(it)) }
        }
    }

    @Subscribe
    fun onInputDeviceEvent(event: InputDeviceEvent) {
        if (!::mInputManager.isInitialized) return
        val device = putGameControllerIfAbsent(event.device)
        device ?: return
        processInputDeviceEvent(device, event.status)
    }

    private fun processInputDeviceEvent(deviceName: String, status: InputDeviceStatus) {
        val connection = inputEventController.onInputDeviceEvent(deviceName, status)
        connection?.let { sendMsg(it.toJsonStr()) }
    }

    private fun sendMsg(result: String) {
        eventListener?.onResult(result)
        // The listener always hears first; Unity delivery needs both fields non-empty and then
        // skips the log line, so logging happens only when Unity targets are unset.
        if (!unityObj.isNullOrEmpty() && !unityPluginCallback.isNullOrEmpty()) {
            SuperSDKMessager.sendMessage(SuperSDKMessager.TYPE_PLUGIN, unityObj, unityPluginCallback, result)
            return
        }
        LogUtil.d("手柄事件：$result")
    }

    private fun initInputManager(context: Context) {
        mInputManager = InputManagerCompat.Factory.getInputManager(context)
        checkConnectedDevices()
    }


    private fun checkConnectedDevices() {
        val inputDeviceIds = mInputManager.inputDeviceIds

        inputDeviceIds.forEach {
            val device = putGameControllerIfAbsent(it)
            device ?: return@forEach
            processInputDeviceEvent(device, InputDeviceStatus.ADD)
        }
    }

    // Remembers the names of connected game controllers so a device that is no longer available can still be named.
    private fun putGameControllerIfAbsent(deviceId: Int): String? {
        // Device events with id -1 carry no device and are ignored.
        deviceId.takeIf { it != -1 } ?: return null

        val inputDevice = mInputManager.getInputDevice(deviceId)

        // A device the manager no longer knows returns its cached name, so its removal can still
        // be reported; an id never cached falls through and yields null.
        if (inputDevice == null) {
            if (devices.containsKey(deviceId)) {

                return devices[deviceId]
            }
        } else {
            if (!isGameController(inputDevice.sources)) return null

            LogUtil.d("range: ${inputDevice.getMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK)}")

            val name = inputDevice.name
            devices[deviceId] = name
        }
        // Non-null here only for a controller, whose name was just cached.
        return inputDevice?.name
    }

    companion object {
        const val DEBUG = "GamePadDebug"
        const val INIT = "GamePadRegister"

        fun isGameController(source: Int): Boolean {
            // Any one of the three source bits is enough; a source carrying only the D-pad bits
            // still counts as a controller.
            return source and InputDevice.SOURCE_JOYSTICK == InputDevice.SOURCE_JOYSTICK
                    || source and InputDevice.SOURCE_DPAD == InputDevice.SOURCE_DPAD
                    || source and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD

        }
    }

}
