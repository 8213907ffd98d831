package com.beltetec.command;

import android.app.Application;
import android.util.Log;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.Header;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: sets up the image loader, the Baidu map SDK, JPush and the WeChat API once,
 * and tells the server that the app was opened.
 */
public class AppContext extends Application {

	private static final String TAG = "AppContext";

	/** QQ app id, for Tencent.createInstance. */
	public static String appId = "YOUR_QQ_APP_ID";

	/** WeChat API, registered with the app id WXEntryActivity uses. */
	public static IWXAPI api;

	/** Created by PanoramaActivity the first time a panorama is shown. */
	public BMapManager mBMapManager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
		// Must run before any MapView is inflated.
		SDKInitializer.initialize(this);
		JPushInterface.init(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		openApp();
	}

	/**
	 * Tells the server the app was opened, with the user id when someone is logged in.
	 */
	private void openApp() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(this));
		Loopj.post(ServerUrl.OPEN_APP, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Log.d(TAG, "openApp: " + arg2);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * Answers the panorama key check; a non-zero state means the check failed.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				Log.e(TAG, "panorama permission error: " + iError);
			}
		}
	}
}
