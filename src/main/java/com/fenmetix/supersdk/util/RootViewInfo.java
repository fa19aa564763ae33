/*
 * Records one window root's view, its layout params and its on-screen position, all read once in
 * the constructor.
 */
package com.fenmetix.supersdk.util;

import android.view.View;
import android.view.WindowManager;

public class RootViewInfo {
    private int left;
    private int top;
    private int[] onScreenPosition = new int[2];
    private WindowManager.LayoutParams layoutParams;
    private View view;

    /**
     * Left and top are fixed when the object is built, so a window moved later keeps its old
     * values; the view must be attached for real screen coordinates.
     */
    public RootViewInfo(View view, WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        this.view = view;
        view.getLocationOnScreen(onScreenPosition);
        left =onScreenPosition[0];
        top = onScreenPosition[1];
    }

    public int getTop() {
        return top;
    }

    public int getLeft() {
        return left;
    }



    public View getView() {
        return view;
    }


    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }



}
