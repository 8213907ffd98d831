package com.beltetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.ConversationFragment;
import com.beltetec.my.MyFragment;
import com.beltetec.newhouse.NewHouseFragment;
import com.beltetec.news.ChannelDetailActicity;
import com.beltetec.news.NewsFragment;
import com.beltetec.news.RecommandDetailActivity;

/** Jobs 1, 10 and 11 of jobs.md: the app shell, searching news, searching channels. */
public class MainActivityTest extends AppTest {

	/** The view of the news page at position p, found by its FragmentPagerAdapter tag. */
	public static View page(FragmentActivity main, int p) {
		FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vPager)).getAdapter();
		if (pages == null || pages.getCount() <= p)
			return null;
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + pages.getItemId(p));
		return f == null ? null : f.getView();
	}

	public static ListView feed(FragmentActivity main, int p) {
		return (ListView) page(main, p).findViewById(R.id.recommend_list);
	}

	private static void tap(View v, long down) {
		v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	// job 1
	@Test
	public void job1_tabsDoubleTapAndBackTwice() throws Exception {
		final MainActivity main = launch();
		int[] tabs = { R.id.main_rb_conversation, R.id.main_rb_newhouse, R.id.main_rb_my, R.id.main_rb_news };
		Fragment[] shown = { ConversationFragment.getInstance(), NewHouseFragment.getInstance(), MyFragment.getInstance(),
				NewsFragment.getInstance() };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			ShadowLooper.idleMainLooper();
			for (Fragment f : shown)
				assertEquals(f == shown[i], f.isAdded() && f.isVisible());
		}
		// a double tap on the checked news tab reloads the feed (its receiver is registered 500 ms after it shows)
		later(600);
		View news = main.findViewById(R.id.main_rb_news);
		long t = SystemClock.uptimeMillis();
		tap(news, t);
		tap(news, t + 120);
		waitFor("the refresh toast", () -> toast() != null && toast().startsWith("已为你推荐了"));
		// back once warns, back again within 2 s goes to the home screen
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回桌面", toast());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = started(main);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
	}

	// job 10
	@Test
	public void job10_searchNewsWithHotWordsAndHistory() throws Exception {
		MainActivity main = launch();
		page(main, 0).findViewById(R.id.search).performClick();
		final SearchNewsActivity s = next(main);
		assertEquals(1, s.getIntent().getIntExtra("labelId", 0));
		final ViewGroup hot = (ViewGroup) s.findViewById(R.id.hot_search_grid);
		waitFor("the hot words", () -> hot.getChildCount() == 5);
		search(s, "");
		assertEquals("请输入搜索关键词", toast());
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		search(s, "公积金");
		waitFor("the results", () -> list.getCount() == 1);
		assertTrue(texts(list).contains("公积金贷款额度上调"));
		list.performItemClick(null, 0, 0);
		RecommandDetailActivity d = next(s);
		assertEquals("103", d.getIntent().getStringExtra("id"));
		search(s, "没有这条新闻");
		waitFor("the empty view", () -> s.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		// the searched words are kept locally and shown once the box is emptied; a hot word searches too
		search(s, "");
		ViewGroup history = (ViewGroup) s.findViewById(R.id.history_search_list);
		assertEquals("公积金\n没有这条新闻\n", texts(history));
		hot.getChildAt(4).findViewById(R.id.channel).performClick();
		waitFor("the LPR result", () -> list.getCount() == 1 && texts(list).contains("央行下调LPR"));
		click(s, R.id.search_delete);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, history.getChildCount());
		DatabaseHelper db = new DatabaseHelper(s);
		assertEquals(0, db.getReadableDatabase().query(db.newsHistoryTableName, null, null, null, null, null, null).getCount());
	}

	// job 10 without network: the failed hot words and the failed search each end the spinner and tell it; a second
	// search while results are shown empties the list at once
	@Test
	public void job10_searchWithoutNetwork() throws Exception {
		MainActivity main = launch();
		offline(ServerUrl.GET_KEYWORD);
		page(main, 0).findViewById(R.id.search).performClick();
		final SearchNewsActivity s = next(main);
		final View loading = s.findViewById(R.id.load_bar);
		waitToast("网络连接失败");
		assertEquals(View.GONE, loading.getVisibility());
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		search(s, "公积金");
		waitFor("the results", () -> list.getCount() == 1);
		offline(ServerUrl.NEWS_RECOMMEND);
		search(s, "公积金");
		// the keyboard closes and the list, taller now, lays out its rows again
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 200);
		assertEquals("", texts(list));
		waitFor("the spinner to go", () -> loading.getVisibility() == View.GONE);
		assertEquals("网络连接失败", toast());
	}

	// job 11
	@Test
	public void job11_searchChannels() throws Exception {
		loginAs("3", "13700000000");
		final SearchChannelActivity s = start(SearchChannelActivity.class, null);
		final ViewGroup hot = (ViewGroup) s.findViewById(R.id.hot_search_grid);
		waitFor("the hot words", () -> hot.getChildCount() == 4);
		search(s, "财经");
		final ListView list = (ListView) s.findViewById(R.id.search_list);
		waitFor("the channel", () -> list.getCount() == 1);
		assertEquals("财经\n", texts(list));
		list.performItemClick(null, 0, 0);
		ChannelDetailActicity d = next(s);
		assertEquals(8, d.getIntent().getIntExtra("id", 0));
		assertEquals("财经", d.getIntent().getStringExtra("title"));
		assertFalse(d.getIntent().getBooleanExtra("isSub", true));
		// a hot word searches and the typed word went to the history table
		hot.getChildAt(1).findViewById(R.id.channel).performClick();
		waitFor("家居", () -> "家居\n".equals(texts(list)));
		DatabaseHelper db = new DatabaseHelper(s);
		assertEquals(1, db.getReadableDatabase().query(db.channelHistoryTableName, null, null, null, null, null, null).getCount());
	}
}
