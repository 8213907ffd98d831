/*
 * Static wrapper around one shared asynchronous HTTP client. get, post and download each set a 12
 * s timeout on that client and hand the request over. The response handler receives the result
 * later, so these methods return at once.
 */
package com.beltetec.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Loopj {

	/**
	 * One client is shared by every caller, so its settings apply to all requests. Each request gets its own
	 * context over the client's: requests running side by side would otherwise read each other's connection.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	
	/**
	 * Returns the shared client. The null branch would build a plain client without the
	 * per-request context override.
	 */
	public static AsyncHttpClient getInstance(){
		if(client == null)
		client = new AsyncHttpClient();
		return client;
	}
	
	/**
	 * Changes the shared client, so the new timeout applies to every later request from any
	 * caller.
	 */
	public static void setTimeout(int time){
		client.setTimeout(time);
	}
	
	public static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		// Each call resets the timeout to 12000 ms, overriding any value set earlier through
		// setTimeout.
		setTimeout(12000);
		client.get(url, params, responseHandler);
	}
	
	public static void post(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		setTimeout(12000);
		client.post(url, params, responseHandler);

	}
	
	/**
	 * Same GET path as get. The file handler saves the response body to a file instead of passing
	 * back bytes.
	 */
	public static void download(String url,RequestParams params,final FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler){
		setTimeout(12000);
		client.get(url, params, fileAsyncHttpResponseHandler);
	}
}
