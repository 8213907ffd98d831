// Stand-in for the Weibo SDK's UsersAPI: a service, not rebuilt. show answers onComplete, through a Handler on the
// calling thread's Looper, with the profile of the Weibo identity the system properties name:
// {"id": the uid asked for, "name": beltetec.weibo.nickname, "avatar_hd": beltetec.weibo.avatar (the avatar URL),
// "gender": "m"} (unset ones are ""; no setting names a gender).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UsersAPI {
	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
	}

	public void show(long uid, final RequestListener listener) {
		Map<String, Object> user = new HashMap<>();
		user.put("id", uid);
		user.put("name", System.getProperty("beltetec.weibo.nickname", ""));
		user.put("avatar_hd", System.getProperty("beltetec.weibo.avatar", ""));
		user.put("gender", "m");
		final String json = new JSONObject(user).toString();
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
