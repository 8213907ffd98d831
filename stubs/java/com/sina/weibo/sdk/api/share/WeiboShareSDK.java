// Stand-in for the Weibo SDK's WeiboShareSDK: createWeiboAPI gives a share service, not rebuilt. sendRequest
// returns true and remembers the request, as the Weibo app would hold it; handleWeiboResponse (the way back to the
// app) answers the Response with errCode ERR_OK when a request is remembered, and forgets it; with none it
// answers nothing and returns false.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			private BaseRequest request;

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				this.request = request;
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (request == null) {
					return false;
				}
				request = null;
				BaseResponse answer = new BaseResponse();
				answer.errCode = WBConstants.ErrorCode.ERR_OK;
				response.onResponse(answer);
				return true;
			}
		};
	}
}
