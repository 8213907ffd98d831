package com.beltetec.my;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.main.MainActivity;
import com.beltetec.util.DES3Utils;

/** Steps the tests of jobs 27-48 share: the my tab and its entries, forms, list rows, dialogs. */
abstract class MyTabSteps extends AppTest {

	/** Starts the app on the my tab. */
	static MainActivity myTab() throws Exception {
		MainActivity main = launch();
		click(main, R.id.main_rb_my);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Starts the app, opens the my tab and taps the entry, as a person does; returns the screen it opens. */
	static <T extends Activity> T fromMyTab(int entry) throws Exception {
		MainActivity main = myTab();
		click(main, entry);
		return next(main);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/** Forgets the toasts shown so far, so that waitToast sees only a new one. */
	static void clearToasts() {
		ShadowToast.reset();
	}

	/** With no network at the address, taps the button: the screen says so and closes its progress. */
	static void failsOffline(Activity a, int button, String url) throws Exception {
		clearToasts();
		offline(url);
		click(a, button);
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
	}

	static void waitText(final Activity a, final int id, final String text) throws Exception {
		waitFor(text, () -> text.equals(text(a, id)));
	}

	/** waitFor, letting time pass (for frames held back by ShadowChoreographer.setPaused). */
	static void waitTicking(String what, final Callable<Boolean> condition) throws Exception {
		waitFor(what, () -> {
			later(20);
			return condition.call();
		});
	}

	/** The code the server issues to the phone after the one given. */
	static String newCode(final String phone, final String old) throws Exception {
		waitFor("a new code for " + phone, () -> !codeFor(phone).equals(old));
		return codeFor(phone);
	}

	static boolean refreshed() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("NewsFragment.Refresh".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** A value as the app sends it DES3-encoded, ready for a query. */
	static String des(String s) throws Exception {
		return URLEncoder.encode(DES3Utils.encode(s), "UTF-8");
	}

	/** The adapter behind the list, without its footer. */
	static Adapter rows(AdapterView<?> list) {
		Adapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static void waitRows(final AdapterView<?> list, final int n) throws Exception {
		waitFor(n + " rows", () -> rows(list).getCount() >= n);
	}

	/** What row i shows. */
	static String row(AdapterView<?> list, int i) {
		return texts(rows(list).getView(i, null, list));
	}

	/** All rows' texts, one row after the other. */
	static String allRows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			sb.append(row(list, i));
		}
		return sb.toString();
	}

	/** The first row whose texts contain the text. */
	static int find(AdapterView<?> list, String text) {
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (row(list, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text + " in\n" + allRows(list));
	}

	/** Taps row i, with the view the list shows for it. */
	static void tap(AdapterView<?> list, int i) {
		list.setSelection(i);
		later(20);
		View v = list.getChildAt(i - list.getFirstVisiblePosition());
		list.performItemClick(v, i, rows(list).getItemId(i));
	}
}
