package com.beltetec.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Loopj {

	/**
	 * One client is shared by every caller, so its settings apply to all requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static AsyncHttpClient getInstance(){
		if(client == null)
		client = new AsyncHttpClient();
		return client;
	}
	
	/**
	 * This changes the shared client, and the next get, post or download resets it to 12000 ms.
	 */
	public static void setTimeout(int time){
		client.setTimeout(time);
	}
	
	public static void get(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		// 12 s, reapplied on every call.
		setTimeout(12000);
		client.get(url, params, responseHandler);
	}
	
	public static void post(String url,RequestParams params,AsyncHttpResponseHandler responseHandler){
		setTimeout(12000);
		client.post(url, params, responseHandler);

	}
	
	public static void download(String url,RequestParams params,final FileAsyncHttpResponseHandler fileAsyncHttpResponseHandler){
		setTimeout(12000);
		client.get(url, params, fileAsyncHttpResponseHandler);
	}
}
