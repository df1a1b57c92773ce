/*
 * Sends the app's HTTP requests through one shared instance. GET and form POST build a QGRequest
 * for the app's Volley queue: GET folds its params into the URL and can first drop the cached
 * entry for that URL, while POST turns caching off and sends its params as the form body.
 * Multipart POST goes through AsyncHttpClient, with the cookie header added by hand. Each Volley
 * request sends the start message before it is queued and then passes Volley's success or error to
 * the TextHttpResponseHandler, followed by a finish message.
 */
package com.lanvora.shouji.student.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanvora.shouji.student.app.StudentApplication;
import com.lanvora.shouji.student.constant.Constant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * 网络请求客户端
 * 
 * GET和普通POST走Volley的请求队列(GET用它的磁盘缓存)，带文件的POST走AsyncHttpClient。
 * 每个请求都带登录cookie(mobilecookie)，以context为tag，结果交给handler的
 * onStart、onSuccess或onFailure、onFinish，在handler所在线程(主线程)回调。
 */
public class QGClient {
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static QGClient mInstance;
	private AsyncHttpClient asyncHttpClient;

	private QGClient() {
		// This one AsyncHttpClient is reused for every multipart upload.
		asyncHttpClient = new AsyncHttpClient();
	}

	public static QGClient getInstance() {
		if (mInstance == null) {
			mInstance = new QGClient();
		}
		return mInstance;
	}

	/**
	 * The default GET passes isrefresh as false, so it may be served from the cache.
	 */
	public void get(Context context, String url, HashMap<String, String> params,
			TextHttpResponseHandler handler) {
		get(context, url, params, handler, false);
	}

	/**
	 * @param isrefresh true时丢掉该地址的缓存，从网络重新获取
	 */
	public void get(Context context, String url, HashMap<String, String> params,
			TextHttpResponseHandler handler, boolean isrefresh) {
		// The full URL is built before the cache is touched because getCacheKey returns this same
		// string, e.g. url "a" with {k:"x y"} gives "a?k=x+y".
		String fullUrl = getUrl(url, params);
		RequestQueue queue = StudentApplication.getInstance().getmRequestQueue();
		if (isrefresh) {
			// Removing the entry forces a network fetch; without it Volley may answer from the
			// cached response.
			queue.getCache().remove(fullUrl);
		}
		add(context, new QGRequest(Request.Method.GET, fullUrl, null, handler));
	}

	public void post(Context context, String url, HashMap<String, String> params,
			TextHttpResponseHandler handler) {
		QGRequest request = new QGRequest(Request.Method.POST, url, params, handler);
		// The cache key is the URL alone, so two POSTs to one URL with different bodies would
		// otherwise share one cached entry.
		request.setShouldCache(false);
		add(context, request);
	}

	/**
	 * 带文件的表单(multipart)
	 */
	public void post(Context context, String url, RequestParams params,
			TextHttpResponseHandler handler) {
		// The cookie header is added only while mobilecookie is non-empty; otherwise no headers
		// are sent.
		Header[] headers = isLogin() ? new Header[] { new BasicHeader("Cookie", getCookie()) }
				: new Header[0];
		asyncHttpClient.post(context, url, headers, params, null, handler);
	}

	private void add(Context context, QGRequest request) {
		// Tagging with the context lets every request of that context be cancelled together
		// through the queue's cancelAll(tag).
		request.setTag(context);
		// onStart is signalled before the request is queued, so for each request the start message
		// comes before its success or failure.
		request.handler.sendStartMessage();
		StudentApplication.getInstance().getmRequestQueue().add(request);
	}

	/**
	 * GET地址：url?key=value&key=value，无参数时就是url
	 */
	private String getUrl(String url, HashMap<String, String> params) {
		// Null or empty params return the URL unchanged.
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		// Uses '&' when the URL already has a query, e.g. "a?x=1" plus {k:"v"} gives "a?x=1&k=v".
		sb.append(url.contains("?") ? "&" : "?");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append("&");
			}
			first = false;
			// Only values are URL-encoded, not keys, and the pairs follow HashMap iteration order,
			// so their order in the URL is not fixed.
			sb.append(entry.getKey()).append("=").append(encode(entry.getValue()));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		// A null value becomes "", so the pair is written as "k=".
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported as unsupported, the raw value is used unencoded.
			return value;
		}
	}

	private static boolean isLogin() {
		String cookie = StudentApplication.getInstance().mobilecookie;
		// Both null and "" count as logged out.
		return cookie != null && !cookie.equals("");
	}

	private static String getCookie() {
		// Produces a cookie of the form COOKIE_KEY=<mobilecookie>.
		return Constant.COOKIE_KEY + "=" + StudentApplication.getInstance().mobilecookie;
	}

	/**
	 * Volley请求：原样交出状态码、头和内容，由handler按字符集解码
	 */
	private static class QGRequest extends Request<NetworkResponse> {
		/**
		 * Null for GET; for POST these become the form body that Volley sends.
		 */
		private final HashMap<String, String> params;
		private final TextHttpResponseHandler handler;

		QGRequest(int method, String url, HashMap<String, String> params,
				TextHttpResponseHandler handler) {
			// No error listener is given because deliverError is overridden and reports errors to
			// the handler.
			super(method, url, null);
			this.params = params;
			this.handler = handler;
		}

		/**
		 * 缓存只按地址存取(只缓存GET)，QGHttpRequest按同样的地址清除缓存
		 */
		@Override
		public String getCacheKey() {
			return getUrl();
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			Map<String, String> headers = new HashMap<String, String>();
			if (isLogin()) {
				headers.put("Cookie", getCookie());
			}
			return headers;
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params;
		}

		@Override
		protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
			// Passes the raw response through unchanged and takes the cache entry from the
			// response headers, so how long a GET stays cached follows the server's cache headers.
			return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
		}

		@Override
		protected void deliverResponse(NetworkResponse response) {
			// Hands over status, headers and raw bytes so the handler does the decoding; the
			// finish message always follows the success message.
			handler.sendSuccessMessage(response.statusCode, toHeaders(response.headers), response.data);
			handler.sendFinishMessage();
		}

		@Override
		public void deliverError(VolleyError error) {
			// When there is no network response, as with a timeout or no connection, the failure
			// is reported with status 0 and null headers and body.
			NetworkResponse response = error.networkResponse;
			if (response != null) {
				handler.sendFailureMessage(response.statusCode, toHeaders(response.headers),
						response.data, error);
			} else {
				handler.sendFailureMessage(0, null, null, error);
			}
			handler.sendFinishMessage();
		}

		/**
		 * Turns Volley's header map into an array; a null map gives an empty array, and because
		 * the source is a map, each header name keeps only one value.
		 */
		private static Header[] toHeaders(Map<String, String> map) {
			if (map == null) {
				return new Header[0];
			}
			Header[] headers = new Header[map.size()];
			int i = 0;
			for (Map.Entry<String, String> entry : map.entrySet()) {
				headers[i++] = new BasicHeader(entry.getKey(), entry.getValue());
			}
			return headers;
		}
	}
}
