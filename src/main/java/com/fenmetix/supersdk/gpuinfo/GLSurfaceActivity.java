/*
 * Opens a full-screen, title-less GL surface to read the GPU renderer, vendor and version strings,
 * then hands them on and closes itself. The renderer callback stores the strings in three fields
 * on the GL thread, and a runnable posted to the view reads those fields on the UI thread, passes
 * them to setGPUDeviceData and finishes. The "DeviceInfoType" extra chooses where they go: to the
 * device-info manager for "DeviceInfoAndroid", or into an activity result with code 9170 for
 * "DeviceInfoUnity".
 */
package com.fenmetix.supersdk.gpuinfo;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.deviceinfo.DeviceInfoManager;
import com.fenmetix.supersdk.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceActivity extends Activity {
    /**
     * Written by onSurfaceCreated on the GL thread and read by setGPUDeviceData on the UI thread;
     * null until the surface is created.
     */
    private String glRenderer;
    private String glVendor;
    private String glVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(AndroidUtil.getLayoutIdentifier(this, "activity_glsurface"));
        final GLSurfaceView glSurfaceView = findViewById(AndroidUtil.getIdentifier(this, "device_glSurfaceView"));
        Intent intent = getIntent();
        if (intent == null) {
            LogUtil.d("GLSurfaceActivity intent is null");
            finish();
            return;
        }
        final String pluginType = intent.getStringExtra("DeviceInfoType");
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on the GL thread.
                GLSurfaceActivity.this.glRenderer = gl.glGetString(GL10.GL_RENDERER);
                GLSurfaceActivity.this.glVendor = gl.glGetString(GL10.GL_VENDOR);
                GLSurfaceActivity.this.glVersion = gl.glGetString(GL10.GL_VERSION);
                LogUtil.d("GPU渲染器 = " + GLSurfaceActivity.this.glRenderer);
                LogUtil.d("GPU供应商 = " + GLSurfaceActivity.this.glVendor);
                LogUtil.d("GPU版本 = " + GLSurfaceActivity.this.glVersion);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }
        });
        // Runs on the UI thread; setResult inside setGPUDeviceData has to happen before finish()
        // for the caller to receive the data.
        glSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                GLSurfaceActivity.this.setGPUDeviceData(pluginType);
                GLSurfaceActivity.this.finish();
            }
        });
    }

    public void setGPUDeviceData(String deviceInfoType) {
        // A type other than these two sets nothing, so the activity finishes without a result
        // being set.
        if ("DeviceInfoAndroid".equals(deviceInfoType)) {
            Map<String, String> map = new HashMap<>();
            DeviceUtil.setInfoData(this, map);
            // In both branches GPUModel holds the vendor string and GPUShader the renderer string.
            map.put("GPUModel", this.glVendor);
            map.put("GPUShader", this.glRenderer);
            map.put("GPUVersion", this.glVersion);
            DeviceInfoManager.getInstance().setDeviceInfo(map);
        } else if ("DeviceInfoUnity".equals(deviceInfoType)) {
            Intent intent = new Intent();
            intent.putExtra("GPUModel", this.glVendor);
            intent.putExtra("GPUShader", this.glRenderer);
            intent.putExtra("GPUVersion", this.glVersion);
            // 9170 is the result code that AndDeviceInfo.activityResult checks before it reads the
            // three extras.
            setResult(9170, intent);
        }
    }
}
