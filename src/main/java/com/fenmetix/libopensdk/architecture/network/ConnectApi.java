package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * Result of one request to the OpenSDK server.
 */
public interface ConnectApi {

    interface Callback<T> {
        void onSuccess(T t);

        void onFail(ApiError error);
    }
}
