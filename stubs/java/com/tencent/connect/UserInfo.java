// Stand-in for the QQ Open SDK's UserInfo: a service, not rebuilt. getUserInfo answers onComplete, through a
// Handler on the calling thread's Looper, with the profile of the QQ identity the system properties name:
// {"nickname": beltetec.qq.nickname, "figureurl_2": beltetec.qq.avatar (the avatar URL), "gender": "男"} (unset
// ones are ""; no setting names a gender).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		Map<String, Object> info = new HashMap<>();
		info.put("nickname", System.getProperty("beltetec.qq.nickname", ""));
		info.put("figureurl_2", System.getProperty("beltetec.qq.avatar", ""));
		info.put("gender", "男");
		final JSONObject json = new JSONObject(info);
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
