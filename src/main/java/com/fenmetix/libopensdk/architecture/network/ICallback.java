package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

/**
 * Raw answer of one HTTP request.
 */
public interface ICallback {
    void onSuccess(String result);

    void onFailure(ApiError apiError);
}
