package com.beltetec.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Device and window helpers shared by the screens.
 */
public class SystemUtil {

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Shows msg as a short Toast.
	 */
	public static void showResult(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears FLAG_FULLSCREEN, so the status bar shows again while the layout flags the caller set
	 * still let the content draw under it.
	 */
	public static void showStatusBar(Activity activity) {
		WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		activity.getWindow().setAttributes(attrs);
	}

	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * Sizes the placeholder view to the status bar height.
	 */
	public static void setStatusHeight(View view, Context context) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = getStatusBarHeight(context);
		view.setLayoutParams(params);
	}

	public static int getNavigationBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}

	/**
	 * True when the device has on-screen navigation keys: the real display is larger than the
	 * part the app may use. Before API 17, which has no real metrics: when there is no back key.
	 */
	public static boolean hasSoftKeys(WindowManager windowManager) {
		if (Build.VERSION.SDK_INT < 17) {
			return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		}
		Display d = windowManager.getDefaultDisplay();
		DisplayMetrics realDisplayMetrics = new DisplayMetrics();
		d.getRealMetrics(realDisplayMetrics);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		return (realDisplayMetrics.widthPixels - displayMetrics.widthPixels) > 0
				|| (realDisplayMetrics.heightPixels - displayMetrics.heightPixels) > 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True when the visible part of the window is more than a quarter of the screen shorter than
	 * the window, i.e. the soft keyboard covers it.
	 */
	public static boolean isKeyBoardShow(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		int screenHeight = decorView.getRootView().getHeight();
		return screenHeight - rect.bottom > screenHeight / 4;
	}

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyBoard(View view, Context context) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
