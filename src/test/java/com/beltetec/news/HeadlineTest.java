package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;

/** Jobs 7, 8 and 9 of jobs.md: the 头条客 page's authors, 选题 and 投稿. */
public class HeadlineTest extends AppTest {

	/** Lays the screen out at once, as its next frame would. */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	// job 7
	@Test
	public void job7_authorsAndTheirArticles() throws Exception {
		final HeadMenListActivity l = start(HeadMenListActivity.class, new Intent().putExtra("labelId", 3));
		final ListView authors = (ListView) l.findViewById(R.id.head_men_list);
		// one row for each certified author (a certification elsewhere adds one) and the footer
		final int n = server(ServerUrl.HEAD_MEN_LIST, "").getJSONArray("customerList").length();
		waitFor("the authors", () -> authors.getCount() == n + 1);
		assertTrue(texts(authors).startsWith("房小编\n"));
		assertTrue(texts(authors).contains("排名  1"));
		// scrolled to the end: page 2 is empty and ends the list
		scrollToEnd(authors);
		waitFor("the end", () -> texts(authors).contains("暂无更多"));
		assertEquals(n + 1, authors.getCount());
		authors.performItemClick(null, 0, 0);
		final HeadMenDetailActivity d = next(l);
		assertEquals("房小编", text(d, R.id.head_men_name));
		final ListView news = (ListView) d.findViewById(R.id.head_men_list);
		waitFor("the articles", () -> news.getCount() > 2);
		// the first article row (after the header) opens the first article; the footer opens nothing
		RecommandItem first = (RecommandItem) news.getAdapter().getItem(1);
		news.performItemClick(null, 1, 0);
		Intent open = started(d);
		assertEquals(first.getId(), open.getStringExtra("id"));
		assertEquals("3", open.getStringExtra("labelId"));
		news.performItemClick(null, news.getCount() - 1, 0);
		assertNull(started(d));
	}

	// job 7: an author's title bar fades in as the header scrolls away (held sideways, the page is taller than the
	// screen); a scroll that stops on the list emptied by a pull asks for nothing more. With no network a pull on
	// either list stops and says so.
	@Test
	@Config(qualifiers = "land")
	public void job7_authorPageLoadsOnceFadesInAndFailsPlainly() throws Exception {
		final HeadMenListActivity l = start(HeadMenListActivity.class, new Intent().putExtra("labelId", 3));
		final ListView authors = (ListView) l.findViewById(R.id.head_men_list);
		waitFor("the authors", () -> authors.getCount() > 1);
		authors.performItemClick(null, 0, 0);
		final HeadMenDetailActivity d = next(l);
		final ListView news = (ListView) d.findViewById(R.id.head_men_list);
		final int n = server(ServerUrl.HEAD_MEN_NEWS, "userId=" + d.getIntent().getStringExtra("id"))
				.getJSONArray("customerNewsList").getJSONObject(0).getJSONArray("newsList").length();
		waitFor("the articles", () -> news.getCount() == n + 2);
		assertEquals(0f, d.findViewById(R.id.rl_hide_show).getAlpha(), 0f);
		// the first scroll to the end shows the footer, the next one takes the header out of sight
		scrollToEnd(news);
		replies();
		news.setSelection(news.getCount() - 1);
		later(20);
		waitFor("the title bar", () -> d.findViewById(R.id.rl_hide_show).getAlpha() > 0);
		// a pull, and at once (before its reply) a scroll that stops on the emptied list
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) d.findViewById(R.id.refresh);
		refresh.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		layout(d);
		shadowOf(news).getOnScrollListener().onScrollStateChanged(news, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the articles again", () -> news.getCount() == n + 2);
		replies();
		assertEquals(n + 2, news.getCount());

		offline(ServerUrl.HEAD_MEN_NEWS);
		ArticleTest.pullOffline(refresh);
		assertEquals(2, news.getChildCount());
		offline(ServerUrl.HEAD_MEN_LIST);
		ArticleTest.pullOffline((SwipeRefreshLayout) l.findViewById(R.id.refresh));
		assertTrue(texts(l.getWindow().getDecorView()).contains("暂无数据"));
	}

	// job 8
	@Test
	public void job8_selectTopics() throws Exception {
		final SelectTopicActivity s = start(SelectTopicActivity.class, new Intent().putExtra("labelId", 3));
		final ViewPager running = (ViewPager) s.findViewById(R.id.media_path);
		final ListView finished = (ListView) s.findViewById(R.id.select_topic_list);
		waitFor("both lists", () -> running.getAdapter() != null && running.getAdapter().getCount() == 2
				&& finished.getCount() == 2);
		assertEquals(2, finished.getChildCount());
		assertTrue(texts(running).contains("说说你的买房故事") && texts(running).contains("36人参加"));
		running.getChildAt(0).findViewById(R.id.part_now).performClick();
		final TopicDetailActivity t = next(s);
		waitFor("the topic", () -> text(t, R.id.topic_detail_name).equals("说说你的买房故事"));
		assertEquals("稿酬：500元", text(t, R.id.topic_detail_money));
		finished.performItemClick(null, 0, 0);
		Intent open = started(s);
		assertEquals("120", open.getStringExtra("id"));
		assertEquals("3", open.getStringExtra("labelId"));
	}

	// job 8 with no network: a pull empties the finished list, stops and says so; a new visit's loading ends
	@Test
	public void job8_selectTopicsOffline() throws Exception {
		final SelectTopicActivity s = start(SelectTopicActivity.class, new Intent().putExtra("labelId", 3));
		final ViewPager running = (ViewPager) s.findViewById(R.id.media_path);
		final ListView finished = (ListView) s.findViewById(R.id.select_topic_list);
		waitFor("both lists", () -> running.getAdapter() != null && running.getAdapter().getCount() == 2
				&& finished.getCount() == 2);
		offline(ServerUrl.SELECT_TOPIC_ING);
		offline(ServerUrl.SELECT_TOPIC_FINISHED);
		ArticleTest.pullOffline((SwipeRefreshLayout) s.findViewById(R.id.refresh));
		assertEquals(0, finished.getChildCount());
		start(SelectTopicActivity.class, new Intent().putExtra("labelId", 3));
		final Dialog loading = dialog();
		waitFor("the loading ended", () -> !loading.isShowing());
	}

	// job 9, from the my tab's 投稿
	@Test
	public void job9_contributeChoosesACategory() throws Exception {
		loginAs("3", "13700000000");
		MainActivity main = launch();
		click(main, R.id.main_rb_my);
		ShadowLooper.idleMainLooper();
		click(main, R.id.my_submission);
		ContributeActivity c = next(main);
		click(c, R.id.contribute_classification);
		ClassificationActivity k = next(c);
		ListView channels = (ListView) k.findViewById(R.id.channel_classification_list);
		assertEquals(10, channels.getCount());
		channels.performItemClick(null, 3, 0);
		click(k, R.id.finish);
		back(c, k);
		assertEquals("楼市3", text(c, R.id.contribute_classification));
	}
}
