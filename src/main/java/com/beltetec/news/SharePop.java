/*
 * Shows a bottom share panel and sends the current title, text, url and image to Weibo, WeChat or
 * QQ. A caller constructs it, which registers the Weibo API, sets the content fields, calls
 * initPopupWindow and then show; calling show first finds popWindow null. Each button builds a
 * platform request from those fields, dismisses the panel and may then call shareCount, which
 * posts only when shareFlag and shareId are both set. Any dismissal hides the parent view, and
 * Weibo and QQ results come back as toasts.
 */
package com.beltetec.news;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.AppContext;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 分享：微博、微信好友、朋友圈、QQ。parent 是弹出时显示的半透明背景，关闭时隐藏。
 */
public class SharePop {
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	private static final String SCOPE = "all";
	/**
	 * Static, so one SsoHandler is shared by all callers until singleSsoHandler is asked for a
	 * different Activity.
	 */
	private static SsoHandler mSsoHandler;
	private static Activity ssoActivity;

	private View parent;
	private Activity activity;
	private PopupWindow popWindow;
	private Bundle savedInstanceState;
	private String title, text, url, image;
	private ArrayList<String> imageList;
	// 分享计数：shareFlag 为分享的类型（3 = 话题），shareId 为被分享的 id
	private String shareFlag, shareId;
	public IWeiboShareAPI mWeiboShareAPI;

	public SharePop(View parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, APP_KEY);
		// Done once per instance, before any weiboShare call can use mWeiboShareAPI.
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 微博登录用的 SsoHandler，每个 Activity 一个
	 */
	public static SsoHandler singleSsoHandler(Activity activity) {
		// A new handler is made on first use or when the Activity differs from the last one;
		// asking again with the same Activity returns the same handler.
		if (mSsoHandler == null || ssoActivity != activity) {
			ssoActivity = activity;
			mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE));
		}
		return mSsoHandler;
	}

	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	/**
	 * 从微博客户端返回重建时，处理微博的分享结果
	 */
	public void initWeiboShareObject() {
		// Skipped when no saved state was set, so setSavedInstanceState must be called first; the
		// Activity's current intent is passed on, and the result reaches weiboResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(activity.getIntent(), weiboResponse);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImageList(ArrayList<String> imageList) {
		this.imageList = imageList;
	}

	public void setShareFlag(String shareFlag) {
		this.shareFlag = shareFlag;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	/**
	 * 初始化popwindow与pop中的布局
	 */
	public void initPopupWindow() {
		View view = LayoutInflater.from(activity).inflate(R.layout.share_pop, null);
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// With a background drawable set, the outside touch enabled in show can dismiss the
		// window.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Every way of closing ends here, whether cancel, a share button or a touch
				// outside, and hides the dimmed parent.
				parent.setVisibility(View.GONE);
			}
		});
		view.findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weiboShare();
			}
		});
		view.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinShare(0);
			}
		});
		view.findViewById(R.id.share_pengyouquan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				weixinShare(1);
			}
		});
		view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QQShare();
			}
		});
		view.findViewById(R.id.share_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * 自定义pop 显示位置
	 */
	public void show(View anchor, int gravity, int x, int y) {
		// These flags are set before showAtLocation so that the shown window takes focus and
		// closes on outside touches.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation(anchor, gravity, x, y);
		popWindow.update();
	}

	/**
	 * 微博分享
	 */
	public void weiboShare() {
		TextObject textObject = new TextObject();
		// The text is the title and url joined by one space, and a null field prints as null:
		// title Rain and url u give Rain u.
		textObject.text = title + " " + url;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(activity, request);
		popWindow.dismiss();
		// Counted as soon as the request is handed to Weibo, before weiboResponse reports whether
		// it succeeded.
		shareCount();
	}

	/**
	 * 微信分享
	 * @param flag 0 微信好友，1 朋友圈
	 */
	public void weixinShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 picks a chat with a friend; any other value, not only 1, picks the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		popWindow.dismiss();
		// Counted only when sendReq returns true; the user may still cancel inside WeChat
		// afterwards.
		if (AppContext.api.sendReq(req)) {
			shareCount();
		}
	}

	/**
	 * QQ分享
	 */
	public void QQShare() {
		Bundle params = new Bundle();
		// The default type shares a link with a title, summary, target URL and image URL, all
		// taken from the fields set earlier.
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, image);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, activity.getString(R.string.app_name));
		// A new Tencent instance is created on each share, and the outcome arrives later through
		// qqShareListener.
		Tencent.createInstance(AppContext.appId, activity).shareToQQ(activity, params, qqShareListener);
		popWindow.dismiss();
		// As with Weibo, the count is sent without waiting for the QQ result.
		shareCount();
	}

	/**
	 * 微博分享结果
	 */
	public IWeiboHandler.Response weiboResponse = new IWeiboHandler.Response() {

		@Override
		public void onResponse(BaseResponse baseResp) {
			// Only these three codes show a toast; any other errCode shows nothing.
			switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * QQ分享结果
	 */
	private IUiListener qqShareListener = new IUiListener() {

		@Override
		public void onComplete(Object arg0) {
			Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError arg0) {
			Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 分享计数，只在设置了 shareFlag 和 shareId 时发送
	 */
	private void shareCount() {
		if (shareFlag == null || shareId == null) {
			return;
		}
		RequestParams params = new RequestParams();
		// The sign is the uppercase Md5.getMD5Str of ServerUrl.SIGN, built the same way as in
		// TopicDetailActivity.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(activity));
		params.put("shareFlag", shareFlag);
		params.put("shareId", shareId);
		Loopj.post(ServerUrl.SHARE_COUNT, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				// Only the request URI is printed and the response body is not read; a failed
				// request shows nothing, since the share itself has already been sent.
				System.out.println(getRequestURI());
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}
}
