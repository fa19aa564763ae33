/*
 * Callback that receives a share operation's result as one string.
 */
package com.fenmetix.supersdk.listener;

public interface ShareListener {
    void onShareCallback(String result);
}
