package com.beltetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.AttentionFragment;
import com.beltetec.conversation.ConversationFragment;
import com.beltetec.conversation.RecommandFragment;
import com.beltetec.main.MainActivity;
import com.beltetec.my.MyFragment;
import com.beltetec.newhouse.HouseListFragment;
import com.beltetec.newhouse.MapFragment;
import com.beltetec.newhouse.NewHouseFragment;
import com.beltetec.news.NewsFragment;
import com.beltetec.util.Loopj;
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

	/** The screens started through launch, start and next, closed after each test. */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** The paths that offline has cut off in this test. */
	private static final List<String> offline = new CopyOnWriteArrayList<String>();

	/** Fails the app's requests to each path that offline has named, as a connection timeout does. */
	private static class Offline implements HttpRequestInterceptor {
		public void process(HttpRequest request, HttpContext context) throws ConnectTimeoutException {
			for (String path : offline) {
				if (request.getRequestLine().getUri().startsWith(path)) {
					throw new ConnectTimeoutException("offline: " + path);
				}
			}
		}
	}

	/** From now until the test ends, the app's requests to the address fail as with no network. */
	protected static void offline(String url) {
		DefaultHttpClient client = (DefaultHttpClient) Loopj.getInstance().getHttpClient();
		client.removeRequestInterceptorByClass(Offline.class);
		client.addRequestInterceptor(new Offline());
		offline.add(URI.create(url).getPath());
	}

	/** From now on the app's requests to the addresses that offline named go out again. */
	protected static void online() {
		offline.clear();
	}

	/**
	 * Loopj's pool (cached, as its own default), counting each request from when the app hands it over until it has
	 * ended; the pool's own counts miss a request whose thread has not yet started.
	 */
	private static class Requests extends ThreadPoolExecutor {
		final AtomicInteger open = new AtomicInteger();

		Requests() {
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(Runnable request) {
			open.incrementAndGet();
			super.execute(request);
		}

		@Override
		protected void afterExecute(Runnable request, Throwable t) {
			open.decrementAndGet();
		}
	}

	@Before
	public void countRequests() {
		if (!(Loopj.getInstance().getThreadPool() instanceof Requests)) {
			Loopj.getInstance().setThreadPool(new Requests());
		}
	}

	/** Whether every request the app has sent has ended. */
	private static boolean sent() {
		return ((Requests) Loopj.getInstance().getThreadPool()).open.get() == 0;
	}

	/** Waits until the requests the app has sent have ended; their replies wait on the main looper, not handled yet. */
	protected static void answered() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!sent()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app's requests");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the requests the app has sent have ended, then hands their replies over. */
	protected static void replies() throws Exception {
		waitFor("the app's requests", AppTest::sent);
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app's requests end, then destroys the screens the test started, the last first. */
	@After
	public void closeScreens() throws Exception {
		waitFor("the app's requests", AppTest::sent);
		online();
		for (int i = started.size() - 1; i >= 0; i--) {
			started.get(i).close();
		}
		started.clear();
	}

	/**
	 * Starts the app as Android does from the launcher, in a new process: the eight tab fragments that getInstance()
	 * keeps in static fields are dropped first. Returns once the first screen shows its news.
	 */
	protected static MainActivity launch() throws Exception {
		for (Class<?> tab : new Class<?>[] { NewsFragment.class, ConversationFragment.class, RecommandFragment.class,
				AttentionFragment.class, NewHouseFragment.class, HouseListFragment.class, MapFragment.class, MyFragment.class }) {
			ReflectionHelpers.setStaticField(tab, "fragment", null);
		}
		final MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context(), MainActivity.class));
		waitFor("the news", () -> {
			ListView news = (ListView) main.findViewById(R.id.recommend_list);
			return news != null && news.getCount() > 2;
		});
		return main;
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The controller of a screen started here. */
	protected static ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : started) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new AssertionError(a + " was not started here");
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

	protected static void waitToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the word into a search screen's box and taps search. */
	protected static void search(Activity a, String word) {
		type(a, R.id.search, word);
		click(a, R.id.search_click);
	}

	/** The intent of the screen the activity has started since this was asked last. */
	protected static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	protected static void back(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Lets time pass on the main looper (the app's postDelayed steps). */
	protected static void later(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Picks an item of the list dialog shown last. */
	protected static void choose(int item) {
		((AlertDialog) dialog()).getListView().performItemClick(null, item, item);
	}

	protected static PopupWindow popup() {
		return shadowOf((Application) context()).getLatestPopupWindow();
	}

	/** Types into the comment popup shown last and taps publish. */
	protected static void publish(String content) {
		View pop = popup().getContentView();
		((EditText) pop.findViewById(R.id.comments_edit)).setText(content);
		pop.findViewById(R.id.publish).performClick();
	}

	/** A pull to refresh, as SwipeRefreshLayout reports it. */
	protected static void pull(SwipeRefreshLayout refresh) {
		pullNow(refresh);
		ShadowLooper.idleMainLooper();
	}

	/** A pull to refresh, with nothing that waits on the main looper handled yet. */
	protected static void pullNow(SwipeRefreshLayout refresh) {
		refresh.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
	}

	/** Scrolls to the list's end and lets it come to rest there. */
	protected static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		later(20);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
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
