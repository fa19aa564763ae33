package com.fenmetix.supersdk.util;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.fenmetix.libsupersdk.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过反射读取窗口信息
 */
public class FieldUtil {

    /**
     * The shown windows of the activity (its own and those opened on it, such as dialogs), bottom to top, read
     * from WindowManagerGlobal's lists of root views and their layout params. Falls back to the activity's decor
     * view alone when they cannot be read.
     */
    @SuppressWarnings("unchecked")
    public static List<RootViewInfo> getRootViews(Activity activity) {
        List<RootViewInfo> rootViews = new ArrayList<>();
        View decorView = activity.getWindow().getDecorView();
        IBinder token = activity.getWindow().getAttributes().token;
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            List<View> views = (List<View>) getField(global, "mViews");
            List<WindowManager.LayoutParams> params = (List<WindowManager.LayoutParams>) getField(global, "mParams");
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                if (view == decorView || (token != null && params.get(i).token == token && view.isShown())) {
                    rootViews.add(new RootViewInfo(view, params.get(i)));
                }
            }
        } catch (Exception e) {
            LogUtil.d("getRootViews error:" + e);
        }
        if (rootViews.isEmpty()) {
            rootViews.add(new RootViewInfo(decorView, activity.getWindow().getAttributes()));
        }
        return rootViews;
    }

    private static Object getField(Object obj, String name) throws Exception {
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }
}
