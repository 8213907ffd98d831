/*
 * Drives the circle screen, the post editor, the picture picker, the post reader and the circle
 * creator through Robolectric, checking both what each screen shows and what the test server holds
 * afterwards. Each test logs in or stays logged out, then starts an activity with a category or
 * post id in its intent. It waits for asynchronous loads with waitFor and waitToast, and acts
 * through clicks, synthetic touch events or faked activity results. Results are read back from the
 * server with server(...) and the TopicFeedTest helpers for rows and posts. Some checks compare a
 * count taken before acting instead of a fixed number.
 */
package com.beltetec.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetec.Album;
import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;
import com.beltetec.my.LoginActivity;
import com.beltetec.my.TopicSetActivity;

/** Jobs 15 (a circle), 16 (publishing with pictures), 17 (reading a post) and 18 (creating a circle). */
public class TopicPostTest extends AppTest {

	/** Job 15: the header, the posts (a liked one shown liked), follow, report, group chat. */
	@Test
	public void job15Circle() throws Exception {
		loginAs("3", "13700000000");
		final MyTopicDetailActivity circle = start(MyTopicDetailActivity.class, new Intent().putExtra("categoryId", "11"));
		final ListView list = (ListView) circle.findViewById(R.id.topic_detail_list);
		// The count is the header row, the four posts and one trailing row; waiting for the
		// circle's title as well makes sure the header data has arrived and not just an empty
		// header.
		waitFor("the posts", () -> list.getCount() == 1 + 4 + 1 && texts(list).contains("#成都买房#"));
		String header = texts(list.getChildAt(0));
		assertTrue(header, header.contains("关注：3") && header.contains("帖子：4") && header.contains("分类：楼市房产")
				&& header.contains("介绍：交流成都买房经验"));
		// The button reading "取消" means this user already follows circle 11, so the first follow
		// click below unfollows and the second follows again, leaving the server as it was found.
		assertEquals("取消", text(circle, R.id.topic_detail_attention));

		// post 401 is liked by this user: a tap takes the like back
		View row = TopicFeedTest.row(list, TopicFeedTest.position(list, "401"));
		assertTrue(texts(row).contains("刚看完天府新区的几个盘"));
		row.findViewById(R.id.list_topic_zam).performClick();
		waitToast("您已取消点赞");
		// Taking the like back drops the row's count from 2 to 1 in place; liking again at the
		// next steps brings the server back to 2, so post 401 ends as it started.
		assertEquals("1", ((TextView) row.findViewById(R.id.list_topic_zam)).getText().toString());
		assertEquals(0, TopicFeedTest.post("401", "3").getInt("isLikes"));
		row.findViewById(R.id.list_topic_zam).performClick();
		waitToast("点赞成功");
		assertEquals(2, TopicFeedTest.post("401", "3").getInt("likesCount"));

		click(circle, R.id.topic_detail_attention);
		waitToast("取消关注成功");
		// The follow state is read from the server's circle detail, not from the button, so this
		// proves the unfollow reached the server.
		assertEquals("0", server(ServerUrl.TOPIC_DETAIL, "categoryId=11&userId=3").getJSONObject("categoryList").getString("isAttention"));
		click(circle, R.id.topic_detail_attention);
		waitToast("关注成功");

		row.findViewById(R.id.jubao).performClick();
		dialog().findViewById(R.id.report_ad).performClick();
		// The report thanks the user at once, with no waitToast, because this toast comes straight
		// from the dialog tap.
		assertEquals("感谢您的举报", toast());
		// A tap on the post's row opens the reader, and the started intent carries the post id as
		// "id".
		list.performItemClick(row, TopicFeedTest.position(list, "401"), 0);
		assertEquals("401", started(circle).getStringExtra("id"));
		click(circle, R.id.list_topic_group_chat);
		Activity group = next(circle);
		((GridView) group.findViewById(R.id.apply_grid)).performItemClick(null, 0, 0);
		// The group chat screen's first grid item leads to the full member list.
		assertEquals(AllMemberActivity.class, next(group).getClass());
	}

	/** Job 15: a like whose row is scrolled away before the reply shows on the row when it is back. */
	@Test
	public void circleLikeWhileScrolledAway() throws Exception {
		loginAs("4", "13500000001");
		final MyTopicDetailActivity circle = start(MyTopicDetailActivity.class, new Intent().putExtra("categoryId", "11"));
		final ListView list = (ListView) circle.findViewById(R.id.topic_detail_list);
		waitFor("the posts", () -> list.getCount() == 1 + 4 + 1 && texts(list).contains("#成都买房#"));
		int p = TopicFeedTest.position(list, "410");
		// The like count is read before acting, so the check works whatever value post 410 holds
		// when the test starts.
		int likes = TopicFeedTest.post("410", "4").getInt("likesCount");
		View row = TopicFeedTest.row(list, p);
		row.findViewById(R.id.list_topic_zam).performClick();
		// Asking for the last row moves the list to its end, so row p may be recycled before the
		// like's reply arrives.
		TopicFeedTest.row(list, list.getCount() - 1);
		waitToast("点赞成功");
		assertEquals(likes + 1, TopicFeedTest.post("410", "4").getInt("likesCount"));
		row = TopicFeedTest.row(list, p);
		// Fetching row p again after scrolling back must show the new count, e.g. 7 likes before
		// gives "8".
		assertEquals("" + (likes + 1), ((TextView) row.findViewById(R.id.list_topic_zam)).getText().toString());
	}

	/** The header fails to load: the loading dialog closes and says so. A pull, and a stop at the bottom before its answer: the posts once. */
	@Test
	public void job15HeaderOfflineThenPulled() throws Exception {
		// Only the circle detail request fails here; the post list request still succeeds, which
		// is why the posts load below.
		offline(ServerUrl.TOPIC_DETAIL);
		final MyTopicDetailActivity circle = start(MyTopicDetailActivity.class, new Intent().putExtra("categoryId", "11"));
		waitToast("网络连接失败");
		assertFalse(dialog().isShowing());
		final ListView list = (ListView) circle.findViewById(R.id.topic_detail_list);
		waitFor("the posts", () -> list.getCount() == 1 + 4 + 1);
		// The pull and the load at the bottom are both started before either answer is delivered,
		// and the count stays at 1 + 4 + 1, so the posts are not added twice.
		pullNow((SwipeRefreshLayout) circle.findViewById(R.id.refresh));
		TopicFeedTest.stopAtEnd(list);
		answered();
		ShadowLooper.idleMainLooper();
		assertEquals(1 + 4 + 1, list.getCount());
	}

	/** Job 16: two album pictures (previewed) and a photo, text, 发表; the circle reloads and shows the post. */
	@Test
	public void job16PublishWithPictures() throws Exception {
		loginAs("5", "13500000002");
		// Three pictures in the fake album make the picker show exactly 3 cells.
		Album.put(3);
		final MyTopicDetailActivity circle = start(MyTopicDetailActivity.class, new Intent().putExtra("categoryId", "18"));
		final ListView list = (ListView) circle.findViewById(R.id.topic_detail_list);
		waitFor("the header and posts", () -> list.getCount() > 2 && texts(list).contains("#亲子时光#"));
		circle.findViewById(R.id.bottom_view).findViewById(R.id.list_topic_reply).performClick();
		PostActivity post = next(circle);
		GridView grid = (GridView) post.findViewById(R.id.post_grid);

		// The last grid cell is the add cell; choose(0) picks the album from the chooser, while
		// choose(1) below picks the camera.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		choose(0);
		SelectPictureActivity select = next(post);
		ShadowLooper.idleMainLooper();
		GridView pictures = (GridView) select.findViewById(R.id.select_picture_grid);
		assertEquals(3, pictures.getCount());
		pictures.performItemClick(null, 0, 0);
		// Pictures 0 and 2 are picked, so the preview is opened with a size of 2.
		pictures.performItemClick(null, 2, 2);
		click(select, R.id.picture_preview);
		PreviewActivity preview = next(select);
		assertEquals(2, preview.getIntent().getIntExtra("size", 0));
		click(preview, R.id.picture_sure);
		back(select, preview);
		back(post, select);
		// Two picked pictures plus the add cell make 3 cells; the camera photo below makes 4.
		assertEquals(2 + 1, grid.getCount());

		grid.performItemClick(null, grid.getCount() - 1, 0);
		choose(1);
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		assertEquals(3 + 1, grid.getCount());

		type(post, R.id.post_content, "周末亲子游\n推荐 100%好玩");
		click(post, R.id.post_publish);
		waitToast("上传成功");
		back(circle, post);
		waitFor("the new post", () -> texts(list).contains("周末亲子游"));
		// The first entry of the circle's list is taken to be the post just published.
		JSONObject mine = server(ServerUrl.GET_TOPIC_LIST, "categoryId=18").getJSONArray("topicList").getJSONObject(0);
		// The newline typed in the editor is stored on the server as "<br>".
		assertEquals("周末亲子游<br>推荐 100%好玩", mine.getString("content"));
		assertEquals(3, mine.getJSONArray("imageList").length());
		assertEquals("5", mine.getString("createrId"));
	}

	/** Job 16: an album of 32 pictures taken at three moments opens in the picker, which closes the album's cursor. */
	@Test
	public void pickerOpensAnAlbumWithEqualTimes() throws Exception {
		String[] paths = Album.put(32);
		for (int i = 0; i < paths.length; i++)
			new File(paths[i]).setLastModified(1000000L * (1 + i % 3));
		// Registering KeptAlbum under the authority "media" routes the picker's query through it,
		// so the cursor it hands out can be checked for closing at the end.
		Robolectric.setupContentProvider(KeptAlbum.class, "media");
		PostActivity post = start(PostActivity.class, new Intent().putExtra("categoryId", "18"));
		GridView grid = (GridView) post.findViewById(R.id.post_grid);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		choose(0);
		SelectPictureActivity select = next(post);
		assertEquals(32, ((GridView) select.findViewById(R.id.select_picture_grid)).getCount());
		assertTrue(KeptAlbum.cursor.isClosed());
	}

	/** The album, keeping the cursor it answered last. */
	public static class KeptAlbum extends Album {
		/**
		 * Static so the test can read it after the picker has run; each query overwrites it, so it
		 * holds only the latest cursor.
		 */
		static Cursor cursor;

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The assignment both records the cursor and returns it unchanged to the caller.
			return cursor = super.query(uri, projection, selection, args, sort);
		}
	}

	/** A post published, and its circle's reload fails: the emptied list, tapped, breaks nothing. */
	@Test
	public void job16ReloadOffline() throws Exception {
		loginAs("5", "13500000002");
		final MyTopicDetailActivity circle = start(MyTopicDetailActivity.class, new Intent().putExtra("categoryId", "18"));
		final ListView list = (ListView) circle.findViewById(R.id.topic_detail_list);
		waitFor("the header and posts", () -> list.getCount() > 2 && texts(list).contains("#亲子时光#"));
		circle.findViewById(R.id.bottom_view).findViewById(R.id.list_topic_reply).performClick();
		PostActivity post = next(circle);
		type(post, R.id.post_content, "周末去哪儿");
		click(post, R.id.post_publish);
		waitToast("上传成功");
		// The post list is cut off after the publish succeeds, so only the reload on returning to
		// the circle fails.
		offline(ServerUrl.GET_TOPIC_LIST);
		back(circle, post);
		waitToast("网络连接失败");
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The 200 ms between press and release make a plain tap on the emptied list at (5, 5).
		later(200);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
		// After the failed reload only the header and the trailing row remain, 1 + 1.
		assertEquals(1 + 1, list.getCount());
	}

	/** Publishing: empty text is refused; logged out, 发表 opens the login screen; the 10th picture is refused. */
	@Test
	public void publishRules() throws Exception {
		PostActivity post = start(PostActivity.class, new Intent().putExtra("categoryId", "18"));
		click(post, R.id.post_publish);
		// Logged out, publishing asks for login before any content check is made.
		assertStarts(LoginActivity.class, shadowOf(post).getNextStartedActivityForResult().intent);
		loginAs("3", "13700000000");
		click(post, R.id.post_publish);
		assertEquals("请填写需要发表的内容", toast());
		GridView grid = (GridView) post.findViewById(R.id.post_grid);
		// Nine camera pictures are added one by one, each time through the add cell, which is the
		// last cell of the grid.
		for (int i = 0; i < 9; i++) {
			grid.performItemClick(null, grid.getCount() - 1, 0);
			choose(1);
			shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		}
		grid.performItemClick(null, grid.getCount() - 1, 0);
		// A tenth tap on the add cell is refused with a toast and starts nothing.
		assertEquals("最多选择9张图片", toast());
	}

	/** Job 17: the post, all its comments, like, the likers, a comment and a reply, a comment like, follow, share. */
	@Test
	public void job17ReadPost() throws Exception {
		loginAs("5", "13500000002");
		final TopicTextActivity text = start(TopicTextActivity.class, new Intent().putExtra("id", "401").putExtra("categoryId", "11"));
		final ListView comments = (ListView) text.findViewById(R.id.text_comments_list);
		waitFor("the post and its comments", () -> text.findViewById(R.id.content_view).isShown() && comments.getCount() == 2);
		ShadowLooper.idleMainLooper();
		String shown = texts(text.getWindow().getDecorView());
		assertTrue(shown, shown.contains("刚看完天府新区的几个盘") && shown.contains("张小凡") && shown.contains("成都买房")
				&& shown.contains("2赞") && shown.contains("关注"));
		// Three children of the post's picture grid means every picture was laid out, not just
		// counted by the adapter.
		assertEquals(3, ((GridView) text.findViewById(R.id.grid)).getChildCount());
		// The comments list sits inside a scroll view, so its child count shows how many rows were
		// actually laid out.
		assertEquals("all comments are laid out", 2, comments.getChildCount());
		assertTrue(texts(comments).contains("谢谢推荐，周末去看看"));

		click(text, R.id.text_zam);
		waitToast("点赞成功");
		// The post's likes go from 2 to 3 with this user's like.
		assertTrue(texts(text.findViewById(R.id.text_zam_num)).contains("3赞"));
		assertEquals(3, ((GridView) text.findViewById(R.id.text_grid)).getCount());
		click(text, R.id.text_zam_num);
		final Activity zam = next(text);
		final ListView likers = (ListView) zam.findViewById(R.id.my_zam_list);
		// Three likers plus one extra row.
		waitFor("the likers", () -> likers.getCount() == 3 + 1);
		assertTrue(texts(likers).contains("家居达人小王"));
		// Taking the like back leaves post 401 with its starting count for the other tests.
		click(text, R.id.text_zam);
		waitToast("您已取消点赞");

		click(text, R.id.text_comment_edit);
		View pop = popup().getContentView();
		EditText edit = (EditText) pop.findViewById(R.id.comments_edit);
		edit.setText("首付 30%+月供 5000，值得");
		pop.findViewById(R.id.publish).performClick();
		waitToast("发表成功");
		// Moving the clock on by a second lets the reload after publishing run.
		later(1000);
		waitFor("the new comment on top", () -> comments.getCount() == 3);
		// The new comment is first both on screen and in the server's reply list.
		assertEquals("首付 30%+月供 5000，值得", replies("401").getJSONObject(0).getString("content"));

		// Row 1 is the comment that was already there, since the new one sits at row 0.
		comments.getChildAt(1).findViewById(R.id.message_zam).performClick();
		waitToast("点赞成功");
		assertEquals("1", replies("401").getJSONObject(1).getString("likeCount"));
		comments.getChildAt(1).findViewById(R.id.message_zam).performClick();
		// The second like on the same comment is refused right away with "您已赞过", with no
		// waitToast, so no answer from the server is awaited.
		assertEquals("您已赞过", toast());

		comments.getChildAt(0).findViewById(R.id.message_reply).performClick();
		// Row 0 is the comment just written, so the reply hint names the logged-in user, the
		// author of that comment.
		assertEquals("回复  家居达人小王:", edit.getHint().toString());
		edit.setText("同意");
		pop.findViewById(R.id.publish).performClick();
		waitToast("发表成功");
		JSONObject reply = replies("401").getJSONObject(0);
		assertEquals("同意", reply.getString("content"));
		assertEquals("首付 30%+月供 5000，值得", reply.getJSONObject("parentReply").getString("content"));

		click(text, R.id.topic_text_attention);
		waitToast("关注成功");
		click(text, R.id.topic_text_attention);
		waitToast("取消关注成功");
		// The share count is read first, and the wait passes once it has grown by exactly one.
		int shared = TopicFeedTest.post("401", "5").getInt("sharingCount");
		click(text, R.id.text_comment_share);
		popup().getContentView().findViewById(R.id.share_weibo).performClick();
		waitFor("the share counted", () -> TopicFeedTest.post("401", "5").getInt("sharingCount") == shared + 1);
		click(text, R.id.jubao);
		assertTrue(dialog().isShowing());
	}

	/** Job 17: a pull, then a tap on a comment before the reply; the comments come back. */
	@Test
	public void readPostPullThenTapComment() throws Exception {
		final TopicTextActivity text = start(TopicTextActivity.class, new Intent().putExtra("id", "401").putExtra("categoryId", "11"));
		final ListView comments = (ListView) text.findViewById(R.id.text_comments_list);
		waitFor("the post and its comments", () -> text.findViewById(R.id.content_view).isShown() && comments.getChildCount() > 0);
		final int n = replies("401").length();
		later(1000);
		View row = comments.getChildAt(0);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// Scrolling by the row's y minus 100 puts the row near y = 100, e.g. from 900 a scroll of
		// 800; its place is then read again for the touch.
		text.findViewById(R.id.scroll).scrollBy(0, at[1] - 100);
		row.getLocationInWindow(at);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) text.findViewById(R.id.refresh);
		// setRefreshing alone does not call the listener, so the listener is taken from the
		// layout's mListener field and called by hand, just as a real pull would do.
		refresh.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		View window = text.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// The press lands in the middle of the first comment row while the refresh is still
		// waiting for its answer.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + row.getHeight() / 2f, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + row.getHeight() / 2f, 0));
		// Done when the list again holds the server's n comments and the spinner has stopped.
		waitFor("the comments again", () -> comments.getCount() == n && !refresh.isRefreshing());
	}

	/** Reading logged out (a post with four pictures): like, follow and publish open the login screen and send nothing. */
	@Test
	public void readPostLoggedOut() throws Exception {
		final TopicTextActivity text = start(TopicTextActivity.class, new Intent().putExtra("id", "405").putExtra("categoryId", "16"));
		waitFor("the post", () -> text.findViewById(R.id.content_view).isShown());
		ShadowLooper.idleMainLooper();
		// Post 405 has four pictures, and all four must be laid out.
		assertEquals("all four pictures are laid out", 4, ((GridView) text.findViewById(R.id.grid)).getChildCount());
		click(text, R.id.text_zam);
		click(text, R.id.topic_text_attention);
		click(text, R.id.text_comment_edit);
		popup().getContentView().findViewById(R.id.publish).performClick();
		// Like, follow and publish each started the login screen once, giving three starts.
		for (int i = 0; i < 3; i++)
			assertStarts(LoginActivity.class, started(text));
		// The like count stays at 1, so nothing was sent while logged out.
		assertEquals(1, TopicFeedTest.post("405", "").getInt("likesCount"));
	}

	/** Job 18: 创建 from the topic tab: name, remark, type, a picture; the new circle opens for its admin. */
	@Test
	public void job18CreateCircle() throws Exception {
		loginAs("5", "13500000002");
		Album.put(1);
		MainActivity main = TopicFeedTest.topicTab();
		click(main, R.id.topic_create);
		final CreateTopicActivity create = next(main);
		// The suffix is the clock modulo 100000, e.g. 1234567 gives "看房团34567".
		String name = "看房团" + System.currentTimeMillis() % 100000;
		type(create, R.id.create_topic_name, name);
		type(create, R.id.create_topic_remark, "周末一起看房");
		click(create, R.id.create_topic_publish);
		// Publishing before a type is chosen is refused.
		assertEquals("请选择话题分类", toast());
		// The types load asynchronously, so the dialog is opened again on each poll until it lists
		// 3 entries, and closed each time.
		waitFor("the types", () -> {
			click(create, R.id.create_topic_type);
			Dialog d = dialog();
			boolean ready = ((AlertDialog) d).getListView().getCount() == 3;
			d.dismiss();
			return ready;
		});
		click(create, R.id.create_topic_type);
		choose(1);
		// The second entry of the type dialog is "生活家居".
		assertEquals("生活家居", text(create, R.id.create_topic_type));
		click(create, R.id.create_topic_image);
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
		Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The gallery pick is followed by a crop request, and the crop's result is what the screen
		// keeps as the picture.
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/0")));
		click(create, R.id.create_topic_publish);
		waitToast("创建成功");
		final MyTopicDetailActivity circle = next(create);
		// The new circle opens with isSet set, which shows the settings entry checked below.
		assertTrue(circle.getIntent().getBooleanExtra("isSet", false));
		waitFor("the new circle", () -> texts(circle.getWindow().getDecorView()).contains("#" + name + "#"));
		assertTrue(texts(circle.getWindow().getDecorView()).contains("暂无帖子,请点击底部发帖按钮发帖"));
		click(circle, R.id.topic_detail_set);
		assertStarts(TopicSetActivity.class, started(circle));
		// The new circle is listed by the server under classification 2 and among the admin
		// circles of user 5.
		JSONArray types = server(ServerUrl.GET_TOPIC_CLASSIFICATION, "categoryId=2").getJSONArray("categoryList");
		assertTrue(types.toString().contains(name));
		assertTrue(server(ServerUrl.GET_MY_ADMIN_TOPIC, "userId=5").toString().contains(name));

		final CreateTopicActivity twice = start(CreateTopicActivity.class, new Intent());
		type(twice, R.id.create_topic_name, name);
		// This time an entry is picked inside the same poll as soon as the list is ready, since
		// the dialog is still open.
		waitFor("the types", () -> {
			click(twice, R.id.create_topic_type);
			AlertDialog d = (AlertDialog) dialog();
			boolean ready = d.getListView().getCount() == 3;
			if (ready)
				d.getListView().performItemClick(null, 1, 1);
			else
				d.dismiss();
			return ready;
		});
		click(twice, R.id.create_topic_publish);
		waitToast("该话题已存在");
		// The duplicate name is refused, and the creator stays open so the user can change the
		// name.
		assertFalse(twice.isFinishing());
	}

	/**
	 * Reads the server's reply list for a post; index 0 is the newest reply in the checks above.
	 */
	private static JSONArray replies(String topicId) throws Exception {
		return server(ServerUrl.GET_TOPIC_REPLY_LIST, "topicId=" + topicId).getJSONArray("replyList");
	}
}
