package com.beltetec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltetec.command.ServerUrl;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;

/**
 * What the job tests share: the app started by Robolectric against the server stand-in, screens started
 * as their callers start them, and the main looper run until the server's replies have arrived.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (where loopj delivers replies) until the condition holds, for up to 15 s. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen that the given one has just asked Android to start. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail(from.getClass().getSimpleName() + " started nothing");
		}
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** The texts of all shown TextViews (buttons and edits included) under view, one per line. */
	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in as a seed user the way LoginActivity stores it. */
	protected static void loginAs(String id, String phone) {
		SavaData.savaId(context(), id);
		SavaData.savaUsername(context(), phone);
	}

	/** The verification code that the server stand-in printed last for the phone. */
	@SuppressWarnings("unchecked")
	protected static String codeFor(final String phone) throws Exception {
		final List<String> lines = (List<String>) System.getProperties().get("beltetec.server.lines");
		waitFor("a code for " + phone, new Callable<Boolean>() {
			public Boolean call() {
				return lastCode(lines, phone) != null;
			}
		});
		return lastCode(lines, phone);
	}

	private static String lastCode(List<String> lines, String phone) {
		String code = null;
		for (String line : lines) {
			if (line.startsWith("验证码 " + phone + " ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	/** Asks the server stand-in directly, as the app would, to see what it holds. */
	protected static JSONObject server(String url, String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + "?sign=" + Md5.getMD5Str(ServerUrl.SIGN).toUpperCase()
				+ "&" + query).openConnection();
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return new JSONObject(s.hasNext() ? s.next() : "{}");
	}
}
