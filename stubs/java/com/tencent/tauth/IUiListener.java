/*
 * Stand-in for Tencent QQ's Open SDK (com.tencent.tauth), which Maven Central does not serve: the listener of a
 * share's outcome.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
