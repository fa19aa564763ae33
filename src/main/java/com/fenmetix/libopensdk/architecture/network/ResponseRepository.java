package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.api.ApiHandler;

import java.util.Map;

/**
 * Requests to the OpenSDK server. Each call blocks the calling thread and calls back on it.
 */
public interface ResponseRepository {

    void doPost(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler);

    void doGet(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler);

    void doDel(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler);
}
