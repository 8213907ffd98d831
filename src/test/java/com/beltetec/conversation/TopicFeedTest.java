package com.beltetec.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.support.v4.widget.SwipeRefreshLayout;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;
import com.beltetec.main.SearchTopicActivity;
import com.beltetec.my.LoginActivity;

/** Jobs 12 (recommended feed), 13 (circle directory and follows) and 14 (search circles), from the topic tab. */
public class TopicFeedTest extends AppTest {

	/** Job 12: featured circles, posts, like/unlike, share, reply, a post's pictures. */
	@Test
	public void job12RecommendedFeed() throws Exception {
		loginAs("2", "13900000000");
		MainActivity main = topicTab();
		final ListView list = (ListView) topic(main, R.id.topic_list);
		waitFor("the posts", () -> list.getCount() == 1 + 10 + 1);
		final ViewPager pager = (ViewPager) topic(main, R.id.media_path);
		waitFor("the featured circles", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		ShadowLooper.idleMainLooper();
		GridView featured = (GridView) pager.getChildAt(0);
		assertEquals(4, featured.getCount());
		assertTrue(texts(featured).contains("成都买房"));
		featured.performItemClick(null, 0, 0);
		assertEquals("11", started(main).getStringExtra("categoryId"));
		// the featured circles are the list's header, not a post: a tap on it opens nothing
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(started(main));

		View row = row(list, position(list, "410"));
		assertTrue(texts(row).contains("#成都买房#  高新区和天府新区怎么选"));
		row.findViewById(R.id.list_topic_zam).performClick();
		waitToast("点赞成功");
		assertEquals(1, post("410", "2").getInt("isLikes"));
		row.findViewById(R.id.list_topic_zam).performClick();
		waitToast("您已取消点赞");
		assertEquals(0, post("410", "2").getInt("isLikes"));

		int shared = post("410", "2").getInt("sharingCount");
		row.findViewById(R.id.list_topic_share).performClick();
		popup().getContentView().findViewById(R.id.share_qq).performClick();
		waitFor("the share counted", () -> post("410", "2").getInt("sharingCount") == shared + 1);

		row.findViewById(R.id.list_topic_reply).performClick();
		Intent reply = started(main);
		assertStarts(TopicTextActivity.class, reply);
		assertTrue(reply.getBooleanExtra("reply", false));
		list.performItemClick(row, position(list, "410"), 0);
		Intent open = started(main);
		assertEquals("410", open.getStringExtra("id"));
		assertEquals("11", open.getStringExtra("categoryId"));

		// post 409 has three pictures: the second opens the preview of all three from there
		GridView pictures = (GridView) row(list, position(list, "409")).findViewById(R.id.grid);
		assertEquals(3, pictures.getCount());
		pictures.performItemClick(null, 1, 1);
		Activity preview = next(main);
		assertEquals(TopicImagePreviewActivity.class, preview.getClass());
		assertEquals(3, preview.getIntent().getIntExtra("size", 0));
		assertEquals(1, preview.getIntent().getIntExtra("posi", 0));
	}

	/** A like answered once its row has been scrolled away: the post is liked, and its row shows it when back. */
	@Test
	public void job12LikeAnsweredAfterScrollingAway() throws Exception {
		loginAs("2", "13900000000");
		MainActivity main = topicTab();
		final ListView list = (ListView) topic(main, R.id.topic_list);
		waitFor("the posts", () -> list.getCount() == 1 + 10 + 1);
		int p = 10;
		while (((TopicRecommendItem) list.getItemAtPosition(p)).getIslike() != 0)
			p--;
		String id = ((TopicRecommendItem) list.getItemAtPosition(p)).getId();
		int likes = post(id, "2").getInt("likesCount");
		row(list, p).findViewById(R.id.list_topic_zam).performClick();
		for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++)
			list.scrollListBy(-list.getHeight() / 2);
		assertTrue(list.getLastVisiblePosition() < p);
		waitToast("点赞成功");
		assertEquals(1, post(id, "2").getInt("isLikes"));
		View row = row(list, p);
		assertEquals("" + (likes + 1), texts(row.findViewById(R.id.list_topic_zam)).trim());
		row.findViewById(R.id.list_topic_zam).performClick();
		waitToast("您已取消点赞");
	}

	/** The feed pulled, then the app left and its screen destroyed by Android before the answers: nothing breaks. */
	@Test
	public void job12LeftBeforeTheAnswers() throws Exception {
		MainActivity main = topicTab();
		final ListView list = (ListView) topic(main, R.id.topic_list);
		waitFor("the posts", () -> list.getCount() == 1 + 10 + 1);
		pullNow((SwipeRefreshLayout) topic(main, R.id.refresh));
		answered();
		controller(main).pause().stop().destroy();
		ShadowLooper.idleMainLooper();
	}

	/** Job 13: the types and their circles, follow one, see it under 已关注, cancel it there. */
	@Test
	public void job13DirectoryAndFollows() throws Exception {
		loginAs("2", "13900000000");
		MainActivity main = topicTab();
		final ListView circles = circles(main);
		final ListView types = (ListView) topic(main, R.id.channel_type_list);
		assertEquals("楼市房产\n生活家居\n兴趣爱好\n", texts(types));
		assertTrue(texts(circles).contains("租房那些事"));
		View rent = circles.getChildAt(2);
		assertEquals("关注", texts(rent.findViewById(R.id.channel_add)).trim());
		rent.findViewById(R.id.channel_add).performClick();
		waitToast("关注成功");
		assertEquals("取消关注", texts(rent.findViewById(R.id.channel_add)).trim());
		assertTrue(followed("2").contains("租房那些事"));

		types.performItemClick(null, 2, 2);
		waitFor("the circles of 兴趣爱好", () -> texts(circles).contains("宠物之家"));
		circles.performItemClick(null, 0, 0);
		assertEquals("15", started(main).getStringExtra("categoryId"));

		topic(main, R.id.attentioned_topic).performClick();
		final RecyclerView mine = (RecyclerView) topic(main, R.id.attention_list);
		final int n = server(ServerUrl.TOPIC_ATTENTION_LIST, "userId=2").getJSONArray("topicList").length();
		pull((SwipeRefreshLayout) mine.getParent());
		waitFor("my circles with the new one", () -> mine.getAdapter().getItemCount() == n);
		mine.scrollToPosition(n - 1);
		ShadowLooper.idleMainLooper();
		View last = mine.findViewHolderForAdapterPosition(n - 1).itemView;
		assertTrue(texts(last).contains("租房那些事"));
		last.findViewById(R.id.cancel_subcribe).performClick();
		waitToast("取消关注成功");
		assertEquals(n - 1, mine.getAdapter().getItemCount());
		assertFalse(followed("2").contains("租房那些事"));
	}

	/**
	 * Another type tapped and its emptied list stopped at the bottom before the answer: its circles, once. With no
	 * network, the list tapped again stays empty.
	 */
	@Test
	public void job13TypeSwitchedBeforeTheAnswer() throws Exception {
		MainActivity main = topicTab();
		final ListView circles = circles(main);
		final ListView types = (ListView) topic(main, R.id.channel_type_list);
		types.performItemClick(null, 2, 2);
		stopAtEnd(circles);
		waitFor("the circles of 兴趣爱好", () -> texts(circles).contains("宠物之家"));
		answered();
		ShadowLooper.idleMainLooper();
		assertEquals(2 + 1, circles.getCount());

		offline(ServerUrl.GET_TOPIC_CLASSIFICATION);
		types.performItemClick(null, 1, 1);
		waitToast("网络连接失败");
		long t = SystemClock.uptimeMillis();
		circles.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		later(200);
		circles.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(1, circles.getCount());
		assertNull(started(main));
	}

	/** A follow, then a cancel under 已关注, each answered once the phone has turned: both are kept, nothing breaks. */
	@Test
	public void job13AnsweredAfterTurning() throws Exception {
		loginAs("2", "13900000000");
		MainActivity main = topicTab();
		final ListView circles = circles(main);
		circles.getChildAt(2).findViewById(R.id.channel_add).performClick();
		answered();
		main = turn(main);
		ShadowLooper.idleMainLooper();
		assertTrue(followed("2").contains("租房那些事"));

		click(main, R.id.main_rb_conversation);
		ShadowLooper.idleMainLooper();
		topic(main, R.id.attentioned_topic).performClick();
		final RecyclerView mine = (RecyclerView) topic(main, R.id.attention_list);
		final int n = server(ServerUrl.TOPIC_ATTENTION_LIST, "userId=2").getJSONArray("topicList").length();
		waitFor("my circles", () -> mine.getAdapter().getItemCount() == n);
		mine.scrollToPosition(n - 1);
		ShadowLooper.idleMainLooper();
		mine.findViewHolderForAdapterPosition(n - 1).itemView.findViewById(R.id.cancel_subcribe).performClick();
		answered();
		turn(main);
		ShadowLooper.idleMainLooper();
		assertFalse(followed("2").contains("租房那些事"));
	}

	/** Job 14: hot words, a search that finds circles by name, the row opens its circle, the word is kept. */
	@Test
	public void job14SearchCircles() throws Exception {
		MainActivity main = topicTab();
		click(main, R.id.topic_attention);
		ShadowLooper.idleMainLooper();
		topic(main, R.id.search).performClick();
		final SearchTopicActivity search = next(main);
		waitFor("hot words", () -> ((ViewGroup) search.findViewById(R.id.hot_search_grid)).getChildCount() > 0);
		search(search, "房");
		final ListView found = (ListView) search.findViewById(R.id.search_list);
		waitFor("circles found", () -> found.getCount() > 0);
		assertTrue(texts(found).contains("成都买房"));
		assertTrue(texts(found).contains("租房那些事"));
		assertFalse(texts(found).contains("美食探店"));
		found.performItemClick(null, 0, 0);
		Activity circle = next(search);
		assertEquals(MyTopicDetailActivity.class, circle.getClass());

		SearchTopicActivity again = start(SearchTopicActivity.class, new Intent());
		assertTrue(texts(again.findViewById(R.id.history_search_list)).contains("房"));
		search(again, "没有这个圈子");
		waitFor("the empty text", () -> again.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
	}

	/** Logged out: following opens the login screen and sends nothing; 已关注 still asks, and shows nothing. */
	@Test
	public void followNeedsLogin() throws Exception {
		MainActivity main = topicTab();
		final ListView circles = circles(main);
		circles.getChildAt(0).findViewById(R.id.channel_add).performClick();
		assertStarts(LoginActivity.class, started(main));
		click(main, R.id.topic_create);
		assertStarts(LoginActivity.class, started(main));
		assertEquals(0, ((RecyclerView) topic(main, R.id.attention_list)).getAdapter().getItemCount());
	}

	/**
	 * Feed paging: at the bottom page 2 is appended, once for two stops before the answer; at the end an empty page
	 * adds nothing and says so.
	 */
	@Test
	public void feedPagesToTheEnd() throws Exception {
		MainActivity main = topicTab();
		final ListView list = (ListView) topic(main, R.id.topic_list);
		waitFor("page 1", () -> list.getCount() == 1 + 10 + 1);
		replies();
		final int all = server(ServerUrl.GET_TOPIC_LIST, "categoryId=").getJSONArray("topicList").length();
		scrollToEnd(list);
		stopAtEnd(list);
		replies();
		assertEquals(1 + all + 1, list.getCount());
		scrollToEnd(list);
		waitToast("没有更多数据");
		assertEquals(1 + all + 1, list.getCount());
	}

	/** The phone turned after the feed paged: the topic tab is built again with page 1, four circles a page, 全部 and 已关注. */
	@Test
	public void topicTabTurned() throws Exception {
		MainActivity main = topicTab();
		final ListView list = (ListView) topic(main, R.id.topic_list);
		waitFor("page 1", () -> list.getCount() == 1 + 10 + 1);
		scrollToEnd(list);
		waitFor("page 2", () -> list.getCount() > 1 + 10 + 1);
		click(main, R.id.topic_attention);
		ShadowLooper.idleMainLooper();

		main = turn(main);
		click(main, R.id.main_rb_conversation);
		ShadowLooper.idleMainLooper();
		assertEquals(2, ((ViewPager) topic(main, R.id.vPager)).getAdapter().getCount());
		click(main, R.id.topic_recommend);
		ShadowLooper.idleMainLooper();
		final ListView again = (ListView) topic(main, R.id.topic_list);
		waitFor("page 1 again", () -> again.getCount() == 1 + 10 + 1);
		final ViewPager pager = (ViewPager) topic(main, R.id.media_path);
		waitFor("the featured circles", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		ShadowLooper.idleMainLooper();
		assertEquals(4, ((GridView) pager.getChildAt(0)).getCount());
	}

	/** The app after start with the topic tab chosen. */
	static MainActivity topicTab() throws Exception {
		MainActivity main = launch();
		click(main, R.id.main_rb_conversation);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** A view of the topic tab (the news tab holds views with the same ids). */
	static View topic(MainActivity main, int id) {
		return main.findViewById(R.id.child_fragment).findViewById(id);
	}

	/** The screen built again as Android builds it when the phone turns. */
	static MainActivity turn(MainActivity main) {
		ActivityController<?> c = controller(main);
		Configuration turned = new Configuration(main.getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT
				: Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(turned).visible();
		return (MainActivity) c.get();
	}

	/** Scrolls to the list's end and stops there, laid out as its next frame does, before any answer is handled. */
	static void stopAtEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		list.measure(MeasureSpec.makeMeasureSpec(list.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(list.getHeight(), MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Opens the circle directory (全部) of the topic tab; returns its circles once those of 楼市房产 are listed. */
	static ListView circles(MainActivity main) throws Exception {
		click(main, R.id.topic_attention);
		ShadowLooper.idleMainLooper();
		final ListView circles = (ListView) topic(main, R.id.channel_list);
		waitFor("the circles of 楼市房产", () -> circles.getCount() == 3 + 1);
		return circles;
	}

	/** The list position of the post with this id (after the header). */
	static int position(ListView list, String id) {
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof TopicRecommendItem && id.equals(((TopicRecommendItem) list.getItemAtPosition(i)).getId()))
				return i;
		return -1;
	}

	/** The row view of a list position, scrolled into view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A post as the server holds it for the user. */
	static JSONObject post(String id, String userId) throws Exception {
		return server(ServerUrl.GET_TOPIC_DETAIL, "topicId=" + id + "&userId=" + userId).getJSONArray("topic").getJSONObject(0);
	}

	private static String followed(String userId) throws Exception {
		JSONArray a = server(ServerUrl.TOPIC_ATTENTION_LIST, "userId=" + userId).getJSONArray("topicList");
		return a.toString();
	}
}
