/*
 * Shows a WebViewPlugin over UnityPlayer.currentActivity, closes it, relaunches the app and
 * reports a CPU temperature string. OpenWebview parses its argument string into the public fields,
 * then posts work to the main looper that builds the view once, sizes it from getDisplay, loads
 * the URL and sets the zoom from screen density. CloseWebview also runs on the main thread and
 * clears the shared webView field so the next open builds a new view. GetCpuTemp reads sysfs
 * thermal zones on the caller's thread.
 */
package com.weldevel.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class WeldevelPlugin {
    /**
     * Null until the first posted OpenWebview task runs, and set back to null by CloseWebview; it
     * is only touched inside main-thread runnables.
     */
    public WebViewPlugin webView = null;

    public String url = "about:blank";
    public int top = 0;
    public int left = 0;
    public int bottom = 0;
    public int right = 0;
    /**
     * Passed only to the WebViewPlugin constructor, so later values matter only after a close and
     * reopen.
     */
    public boolean load = false;
    public int color = 0;
    public void OpenWebview(String args){
        Log.d("WeldevelPlugin","OpenWebview :"+args);
        // Expected layout is url;top;left;bottom;right with an optional load flag and color. Fewer
        // than five fields logs and returns with nothing changed, while a non-numeric margin
        // throws from parseInt before anything is posted.
        String[] fields = args.split(";");
        int argCount = fields.length;
        if(argCount < 5 ){
            Log.e("WeldevelPlugin","OpenWebview args size is wrong:"+args);
            return;
        }
        url = fields[0];
        top = Integer.parseInt(fields[1]);
        left = Integer.parseInt(fields[2]);
        bottom = Integer.parseInt(fields[3]);
        right = Integer.parseInt(fields[4]);
        if (argCount >= 6 ){
            load = Boolean.parseBoolean(fields[5]);
        }
        if (argCount >= 7){
            color = Integer.parseInt(fields[6]);
        }

        // The view must be created and changed on the UI thread, so the work is posted rather than
        // done on the calling thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the public fields when it runs, not when OpenWebview was
                // called.
                DisplayMetrics displayMetrics = getDisplay();

                Log.d("WeldevelPlugin","displayMetrics :_W_"+displayMetrics.widthPixels+"_H_"+displayMetrics.heightPixels);
                if (webView == null){
                    webView = new WebViewPlugin(UnityPlayer.currentActivity, load, color);
                    UnityPlayer.currentActivity.getWindow().addContentView(webView,new FrameLayout.LayoutParams(0,0,1));
                    webView.init(UnityPlayer.currentActivity, displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
                // The size is the display minus the margins on each side; with a 1080x1920
                // display, left and right 40, and top and bottom 100, the view is 1000x1720.
                webView.setWebLayoutParams(left,top,right,bottom,displayMetrics.widthPixels - left - right,displayMetrics.heightPixels - top - bottom);
                webView.loadUrl(url);
                applyZoomDensity();
                webView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void applyZoomDensity(){
        WebSettings mSettings = webView.getSettings();
        WebSettings.ZoomDensity zoomDensity;
        // Only low, medium and high densities have their own zoom; any other value, such as xhigh,
        // gets MEDIUM.
        switch (webView.getResources().getDisplayMetrics().densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
        }
        mSettings.setDefaultZoom(zoomDensity);
    }

    public static DisplayMetrics getDisplay() {
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics realDm = new DisplayMetrics();
        // Returns the full display size when getRealMetrics can be called, otherwise the smaller
        // app-area size from getMetrics.
        WindowManager windowManager = (WindowManager) UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        try {
            // getRealMetrics includes system decorations; fall back to getMetrics if unavailable
            Class display_class = Class.forName("android.view.Display");
            Method method = display_class.getMethod("getRealMetrics",DisplayMetrics.class);
            method.invoke(display,realDm);
            return realDm;
        } catch (Exception e) {

        }
        return dm;
    }

    public void CloseWebview(String args){
        Log.d("WeldevelPlugin","CloseWebview");
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second close, or a close before any open, do nothing.
                if (webView != null){
                    webView.close();
                    webView = null;
                }
            }
        });

    }

    public void Restart(String args){
        Log.d("WeldevelPlugin","Restart");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent launchIntent = UnityPlayer.currentActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage
                        (UnityPlayer.currentActivity.getBaseContext().getPackageName());
                // The new activity is started before System.exit ends this process, so the app
                // comes back fresh.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UnityPlayer.currentActivity.startActivity(launchIntent);
                System.exit(0);
            }
        });
    }

    public String GetCpuTemp(){

        Log.d("WeldevelPlugin","GetCpuTemp");
        // Stays "Unknow" when no zone is readable or none has a matching type.
        String cpuTemp = "Unknow";
        FileReader fr = null;
        BufferedReader br = null;

        try {
            File dir = new File("/sys/class/thermal/");
            // listFiles returns null if the directory cannot be read; the following length access
            // then throws and the method returns "Unknow".
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (Pattern.matches("thermal_zone[0-9]+", file.getName())) {
                        return true;
                    }
                    return false;
                }
            });

            int cpuNumber = files.length;
            String type = "";
            // Every zone is read in turn, so the last zone with a matching type decides the
            // result.
            for (int i = 0; i < cpuNumber; i++) {
                fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/type");
                br = new BufferedReader(fr);
                String text = br.readLine();
                br.close();

                if (text != null) {
                    type = text;
                }
                fr = new FileReader("/sys/class/thermal/thermal_zone" + i + "/temp");
                br = new BufferedReader(fr);
                text = br.readLine();
                br.close();

                if (text != null) {
                    if (type.contains("cpu")) {
                        // CPU zones report millidegrees: 45000 becomes "45.0".
                        long temp = Long.parseLong(text);
                        if (temp >= 0) {
                            cpuTemp = "" + (float) (temp / 1000.0);
                        } else {
                            cpuTemp = "Unknow";
                        }
                    } else if (type.contains("tsens_tz_sensor")) {
                        long temp = Long.parseLong(text);
                        if (temp >= 0) {
                            // Readings above 100 are treated as tenths of a degree: 452 becomes
                            // "45.2", while 45 stays "45".
                            if (temp > 100) {
                                cpuTemp = "" + (float) (temp / 10.0);
                            } else {
                                cpuTemp = "" + temp;
                            }
                        } else {
                            cpuTemp = "Unknow";
                        }
                    }
                }
            }
        }
        catch(Exception e){
            // keep the last temperature read
        } finally {
            // Either reader may still be null or already closed here, so each close swallows its
            // own exception.
            try{fr.close();}catch(Exception e){}
            try{br.close();}catch(Exception e){}
        }
        return cpuTemp;
    }
}
