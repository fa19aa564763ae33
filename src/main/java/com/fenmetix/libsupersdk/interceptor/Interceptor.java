package com.fenmetix.libsupersdk.interceptor;

/**
 * Sees a result before the SDK handles it; returning true means the interceptor handled it and
 * the SDK does nothing more.
 */
public interface Interceptor<T> {
    boolean intercept(T data);
}
