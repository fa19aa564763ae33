/*
 * Builds, encrypts and sends SDK API requests. Each of the three verb methods funnels into
 * doRequest, which has generateReqData add grant_app, channel and a millisecond timestamp to a
 * copy of the caller's map. That map is serialised to JSON and encrypted with the SDK public key,
 * then sent as "q" with the grant app as "v" through HttpBuilder, using the configured base URL
 * and language header. Replies go to handle, which passes non-empty text to the ApiHandler. Empty
 * text, a null handler result or a transport failure all reach the callback as the default error.
 */
package com.fenmetix.libopensdk.architecture.network;

import android.text.TextUtils;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.api.ApiHandler;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.JSONUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.RSAUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiClient implements ResponseRepository {

	/**
	 * These verbs are what the public methods pass to doRequest, which maps them to the strings
	 * HttpBuilder receives and turns DEL into "delete".
	 */
	private static final String POST = "post";
	private static final String GET = "get";
	private static final String DEL = "del";

	@Override
	public void doPost(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler) {
		doRequest(POST, apiCode, params, callback, apiHandler);
	}

	@Override
	public void doGet(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler) {
		doRequest(GET, apiCode, params, callback, apiHandler);
	}

	@Override
	public void doDel(String apiCode, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler apiHandler) {
		doRequest(DEL, apiCode, params, callback, apiHandler);
	}

	public void doRequest(String method, String apiCode, Map<String, Object> dataMap, final ConnectApi.Callback callback, final ApiHandler apiHandler) {

		HttpBuilder builder = new HttpBuilder.Builder()
				.baseURL(OpenSDKInst.Companion.baseUrl())
				.isDebug(false)
				.header("Accept-Language", OpenSDKInst.Companion.config().getLanguage())
				.build();
		String value = generateReqData(dataMap);
		Map<String, Object> params = new HashMap<>();
		// The whole request body travels only as ciphertext under "q".
		params.put("q", value);
		params.put("v", OpenSDKInst.Companion.grantApp());

		switch (method) {
			case POST:
				method = "post";
				break;
			case GET:
				method = "get";
				break;
			case DEL:
				method = "delete";
				break;
			// Any other verb, for example "put", falls back to "post".
			default:
				method = "post";
				break;
		}
		builder.doRequest(method, apiCode, params, new ICallback() { // 请求接口
			@Override
			public void onSuccess(String result) { // 接口请求成功
				LogUtil.d("响应：" + result);
				handle(result, callback, apiHandler);
			}

			@Override
			public void onFailure(ApiError apiError) { // 接口请求失败
				LogUtil.d("异常：" + apiError.getErrorMsg());
				// The transport error is only logged; the callback always gets the default error,
				// never apiError itself.
				callback.onFail(ErrorUtil.INSTANCE.defaultError());
			}
		});
	}

	private String generateReqData(Map<String, Object> dataMap) {
		// The copy leaves the caller's map unchanged; the grant_app, channel and time keys put
		// next replace any caller entries with the same names.
		Map<String, Object> params = new HashMap<>(dataMap);
		params.put("grant_app", OpenSDKInst.Companion.grantApp());
		params.put("channel", OpenSDKInst.Companion.channel());
		params.put("time", String.valueOf(System.currentTimeMillis()));
		LogUtil.d("请求：" + JSONUtil.objMapToJsonStr(params));
		// If encryption throws, the trace is printed and control falls through to return an empty
		// string, which doRequest still sends as "q".
		try {
			//公钥加密
			return RSAUtil.encryptByPublicKey(JSONUtil.objMapToJsonStr(params), OpenSDKInst.Companion.publicKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d("Client sign encrypt error");
		return "";
	}

	private void handle(String jsonStr, ConnectApi.Callback callback, ApiHandler apiHandler) {
		if (TextUtils.isEmpty(jsonStr)) {
			callback.onFail(ErrorUtil.INSTANCE.defaultError());
		} else {
			// The ApiHandler turns the raw reply into the result object, and a null from it counts
			// as a failure.
			Object obj = apiHandler.handle(jsonStr);
			if (obj == null) {
				callback.onFail(ErrorUtil.INSTANCE.defaultError());
			} else {
				callback.onSuccess(obj);
			}
		}
	}
}
