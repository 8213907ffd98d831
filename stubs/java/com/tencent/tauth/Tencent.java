// Stand-in for the QQ Open SDK's Tencent: a sign-in and share service, not rebuilt. Its answers come through a
// Handler on the calling thread's Looper. login answers onComplete with {"openid", "access_token", "expires_in"}
// for the QQ identity the system property beltetec.qq.openid names (the token is one the stand-in makes, valid
// for 90 days), or onCancel when it is unset; shareToQQ answers onComplete. The session holds the openid and
// token the app sets, until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Tencent {
	private QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	// login answers its listener itself, so there is no activity result to take it from.
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("beltetec.qq.openid");
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				Map<String, Object> result = new HashMap<>();
				result.put("openid", openid);
				result.put("access_token", "qq-token-" + openid);
				result.put("expires_in", "7776000");
				listener.onComplete(new JSONObject(result));
			}
		});
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token = new QQToken();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}
