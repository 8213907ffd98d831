// Stand-in for the Weibo SDK's LogoutAPI: a service, not rebuilt. logout answers onComplete with
// {"result":"true"}, through a Handler on the calling thread's Looper.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {
	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void logout(final RequestListener listener) {
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"result\":\"true\"}");
			}
		});
	}
}
