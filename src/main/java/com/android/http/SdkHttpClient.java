/*
 * Wraps Volley to send SDK HTTP calls and turn each outcome into an HttpCallback call. A client is
 * built with a URL, optional form parameters and a callback. sendRequest and sendGet queue a
 * string request that carries client and player headers, while postJson queues a JSON POST on a
 * separate queue. Both paths log the response, pass failures through reportError, and call onError
 * at once if the shared queue is missing. reportError logs every failure but sends analytics
 * events only for HTTP status 500 and above.
 */
package com.android.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.games.sdk.base.util.ClientInfo;
import com.games.sdk.base.util.SdkAdapter;
import com.games.sdk.base.util.SdkLog;
import com.games.sdk.base.util.SdkVolley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

/**
 * Http connector for SDK to request resource
 */
public class SdkHttpClient {
	
	/**
	 * Receives the outcome of every request. It is used without a null check, so a null callback
	 * throws when a result or queue failure arrives.
	 */
	private HttpCallback callback;
	/**
	 * postJson appends a time query parameter to this field, so later logs and error reports use
	 * the extended URL.
	 */
	private String url;
	/**
	 * May be null or empty; then no form parameters are supplied and the request falls back to
	 * Volley's default.
	 */
	private Map<String, String> params;

	public SdkHttpClient(String url, Map<String, String> params, final HttpCallback callback) {
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	public interface HttpCallback {
		void onSuccess(String response);

		void onError(VolleyError error);
	}

	/**
	 * 使用指定的http方法发送请求。
	 * 
	 * @param method
	 */
	public void sendRequest(final int method) {
		// Built as an anonymous subclass so that params, headers and priority are computed when
		// Volley asks for them, not here. The player token is therefore read at send time.
		StringRequest request = new StringRequest(method,
				url, new com.android.volley.Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						SdkLog.debug("SdkHttpClient", "请求地址："+url+"\n" +
								"请求结果："+response);
						callback.onSuccess(response);

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						reportError(error, url);
						callback.onError(error);
					}

				}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Copies the caller's map into a fresh HashMap and logs each pair; with null or
				// empty params Volley's own default is returned instead.
				if (params != null && !params.isEmpty()) {
					Map<String, String> mapV = new HashMap<String, String>();
					Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<String,String>  en = iterator.next();
						mapV.put(en.getKey(), en.getValue());
						SdkLog.debug("SdkHttpClient",en.getKey()+"="+en.getValue());
					}
					return mapV;
				}
				return super.getParams();
			}
			
			@Override
			public Map<String, String> getHeaders(){
				Map<String, String> headers = new HashMap<String, String>();
				// Only GET requests get a Content-Type entry from this map.
				if(method == Request.Method.GET){
					headers.put("Content-Type", "application/x-www-form-urlencoded");
				}
				// client-info goes on every request; player-token is added only when a player is
				// set and its token is non-empty.
				headers.put("client-info", ClientInfo.getInstance().toJsonString());
				if(SdkAdapter.playerMe!=null&&!TextUtils.isEmpty(SdkAdapter.playerMe.token)){
					headers.put("player-token", SdkAdapter.playerMe.token);
				}
				return headers;
			}
			@Override
			public Priority getPriority() {
				// IMMEDIATE lets Volley take this request ahead of lower-priority requests waiting
				// in the same queue.
				return Priority.IMMEDIATE;
			}
		};
		// 30000 ms timeout, 0 retries and backoff multiplier 1.0: a single attempt that fails with
		// a TimeoutError after 30 s without a response.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

		RequestQueue rq = SdkVolley.getRequestQueue();
		
		// Without a queue the request is dropped, and onError runs synchronously on the caller's
		// thread.
		if(rq != null){
			rq.add(request);
		}else{
			callback.onError(new VolleyError("SDK Volley is null"));
		}
	}

	/**
	 * 以POST方式发送JSON请求。
	 * 
	 * @param jsonObject
	 */
	public void postJson(JSONObject jsonObject) {
		// nanoTime makes each URL distinct. A URL that already has a query gets "&time=…", and one
		// without gets "?time=…".
		long time = System.nanoTime();
		if (url.contains("?")) {
			url += "&time=" + time;
		} else {
			url += "?time=" + time;
		}
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new com.android.volley.Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						SdkLog.debug("SdkHttpClient", "请求地址："+url+"\n" +
								"请求结果："+response);
						callback.onSuccess(response.toString());
					}

				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						reportError(error, url);
						callback.onError(error);
					}
				}) {
			// Replaces the headers entirely, so JSON posts carry no client-info or player-token
			// headers.
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json");
				return headers;
			}
		};
		// Caching is off, and the same nanoTime value becomes the request tag.
		request.setShouldCache(false);
		request.setTag(time);
		// JSON posts use their own queue, separate from the one sendRequest uses.
		RequestQueue rq = SdkVolley.getJsonRequestQueue();
		
		if(rq != null){
			rq.add(request);
		}else{
			callback.onError(new VolleyError("SDK Volley is null"));
		}
	}

	
	/**
	 * 用get请求
	 */
	public void sendGet() {
		sendRequest(Request.Method.GET);
	}

	/**
	 * Logs the response body and a category for the failure. Only when a response with status 500
	 * or more exists does it log two analytics events. Errors without a network response, such as
	 * timeouts or no connection, keep code 0 and stop after logging.
	 */
	private void reportError(VolleyError error, String url) {
		if (error != null && error.networkResponse != null) {
			// The body bytes are decoded with the platform default charset.
			SdkLog.error("", "请求失败。" + new String(error.networkResponse.data));
		}
		int code = 0;
		if (error != null && error.networkResponse != null) {
			code = error.networkResponse.statusCode;
		}
		String error_des = "";
		if (error instanceof NetworkError) {
			error_des = "无网络链接";
		} else if (error instanceof ServerError) {
			error_des = "服务器错误";
		} else if (error instanceof AuthFailureError) {
			error_des = "请求认证错误";
		} else if (error instanceof ParseError) {
			error_des = "数据解析错误";
		} else if (error instanceof TimeoutError) {
			error_des = "请求超时";
		} else {
			error_des = "其他错误";
		}
		SdkLog.debug("SdkHttpClient", "请求地址:"+ url+"\n失败原因:" + error_des + "\n" + "状态码:" + code);
		// Only server errors are reported to Firebase
		if (code < 500) {
			return;
		}
		// An empty URL cannot yield a host, so nothing is reported.
		if(TextUtils.isEmpty(url)){
			return;
		}
		try {
			URL aURL = new URL(url);
			String host = aURL.getHost();
			// Example: a 503 response gives "appId|networkType|503|host", with the host taken from
			// the request URL.
			StringBuilder sb = new StringBuilder();
			sb.append(ClientInfo.getInstance().appId).append("|").append(ClientInfo.getInstance().networkType).append("|")
					.append(code).append("|").append(host);
			Bundle bundle = new Bundle();
			bundle.putString("network_info", sb.toString());
			FirebaseAnalytics.getInstance(SdkVolley.getContext())
					.logEvent("sdk_network_status", bundle);
			
			bundle = new Bundle();
			bundle.putString("user_ip", ClientInfo.getInstance().userIp);
			FirebaseAnalytics.getInstance(SdkVolley.getContext())
					.logEvent("sdk_network_ip", bundle);

			SdkLog.debug("SdkHttpClient", "已上报Firebase-" + "sdk_network_status" + ". 参数："
					+ sb);
			SdkLog.debug("SdkHttpClient", "已上报Firebase-" + "sdk_network_ip" + ". 参数："
					+ ClientInfo.getInstance().userIp);
		} catch (Exception e) {
			// A malformed URL or analytics failure is only printed, so callers still reach
			// callback.onError after this method returns.
			e.printStackTrace();
		}
	}
}
