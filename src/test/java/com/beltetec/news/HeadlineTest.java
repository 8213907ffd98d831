package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;

/** Jobs 7, 8 and 9 of jobs.md: the 头条客 page's authors, 选题 and 投稿. */
public class HeadlineTest extends AppTest {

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
