/*
 * Reports whether the given asset path is a folder that holds at least one entry.
 */
package com.fenmetix.supersdk.util;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.IOException;

/**
 * 读取assets.目录下资源辅助类
 */
public class AssetsUtil {
    public static boolean hasSplash(Activity ctx, String splashFileName){
        AssetManager assets = ctx.getAssets();
        try {
            // list returns an empty array for a plain file or a missing path, so only a non-empty
            // folder yields true; an IOException also ends in false.
            String[] list = assets.list(splashFileName);
            if(list.length>0){
                /*
                 * assets.目录下包含启动图
                 */
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        /*
         * assets.目录下未包含启动图
         */
        return false;
    }
}
