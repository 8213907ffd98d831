// Stand-in for the Weibo SDK's SsoHandler: a sign-in service, not rebuilt. authorize answers its listener, through
// a Handler on the calling thread's Looper, with {"uid", "access_token", "expires_in"} for the Weibo identity the
// system property beltetec.weibo.uid names (a number; the token is one the stand-in makes, valid for 30 days), or
// onCancel when it is unset.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final String uid = System.getProperty("beltetec.weibo.uid");
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (uid == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", uid);
				values.putString("access_token", "weibo-token-" + uid);
				values.putString("expires_in", "2592000");
				listener.onComplete(values);
			}
		});
	}

	// authorize answers its listener itself, so there is no activity result to take it from.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
