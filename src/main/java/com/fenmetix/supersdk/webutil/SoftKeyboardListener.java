/*
 * Detects the soft keyboard opening and closing by watching the visible height of an activity's
 * decor view on every global layout. The constructor records the starting visible height as both
 * the reference and the maximum height, then registers a layout listener that compares each new
 * height with the reference. A drop of more than 200 pixels reports keyboardShow, a rise of more
 * than 200 reports keyboardHide, and in either case the new height becomes the reference.
 * setListener builds an instance and attaches the callback, and the instance stays reachable
 * through the registered layout listener.
 */
package com.fenmetix.supersdk.webutil;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardListener {
    private View rootView;//activity的根视图
    int rootViewVisibleHeight;              //纪录根视图的显示高度
    private OnSoftKeyboardChangeListener onSoftKeyboardChangeListener;
    int rootViewMaxHeight;

    public SoftKeyboardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();

        //获取屏幕的高度
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        // The height at construction, or at the first layout when it was still empty then, is the
        // upper bound; later heights above it are ignored.
        rootViewMaxHeight = rootViewVisibleHeight = rect.bottom - rect.top;

        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                //获取当前根视图在屏幕上显示的大小
                                Rect r = new Rect();
                                rootView.getWindowVisibleDisplayFrame(r);
                                int visibleHeight = r.bottom - r.top;
                                //第一次布局完成
                                if (rootViewVisibleHeight == 0) {
                                    rootViewMaxHeight = rootViewVisibleHeight = visibleHeight;
                                    return;
                                }
                                //根视图显示高度没有变化，可以理解为键盘弹出/隐藏状态没有改变
                                if (rootViewVisibleHeight == visibleHeight) {
                                    return;
                                }
                               // Heights above the maximum are ignored, so the reference never
                               // rises past the starting height.
                               if(visibleHeight > rootViewMaxHeight){
                                   return;
                               }

                                //根视图显示高度变小超过200，可以看作软件键盘显示了
                                if (rootViewVisibleHeight - visibleHeight > 200) {
                                    if (onSoftKeyboardChangeListener != null) {
                                        onSoftKeyboardChangeListener.keyboardShow(rootViewVisibleHeight,rootViewVisibleHeight - visibleHeight);
                                    }
                                    rootViewVisibleHeight = visibleHeight;
                                    return;
                                }
                                //根视图显示高度变大超过200，可以看作软件键盘隐藏了
                                if (visibleHeight - rootViewVisibleHeight > 200) {
                                    if (onSoftKeyboardChangeListener != null) {
                                        onSoftKeyboardChangeListener.keyboardHide(visibleHeight,visibleHeight - rootViewVisibleHeight);
                                    }
                                    rootViewVisibleHeight = visibleHeight;
                                    return;
                                }

                            }
                        });
    }
    /**
     * Private, so a callback can only be attached through setListener, which creates a fresh
     * instance each time.
     */
    private void setOnSoftKeyboardChangeListener(OnSoftKeyboardChangeListener listener){
        this.onSoftKeyboardChangeListener = listener;
    }

    /**
     *
     * @param activity
     *      Activity声明
     * @param listener
     *      软键盘的监听
     */
    public static void setListener(Activity activity, OnSoftKeyboardChangeListener listener){
        new SoftKeyboardListener(activity).setOnSoftKeyboardChangeListener(listener);
    }

    public interface OnSoftKeyboardChangeListener{
        /**
         *
         * @param viewHeight
         *      键盘弹出前的视窗高度
         * @param keyHeight
         *      键盘高度
         */
        void keyboardShow(int viewHeight,int keyHeight);
        /**
         *
         * @param viewHeight
         *      键盘隐藏后的视窗高度
         * @param keyHeight
         *      键盘高度
         */
        void keyboardHide(int viewHeight,int keyHeight);
    }
}
