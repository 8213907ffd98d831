package com.beltetec.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.beltetec.Album;
import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.MainActivity;
import com.beltetec.util.SavaData;

/** Jobs 19 (topic message centre) and 20 (chat kept on the device). */
public class MessageChatTest extends AppTest {

	/**
	 * Job 19: 赞 lists the likes on my posts, newest first; 评论 opens its list, a group row its chat. A pull ends;
	 * the footer opens nothing.
	 */
	@Test
	public void job19MessageCentre() throws Exception {
		// Called before login and before the centre opens, so whatever this request changes on the
		// server is in place when the likes list loads. Its returned JSON is not used.
		server(ServerUrl.TOPIC_ZAM, "userId=5&topicId=407");
		loginAs("2", "13900000000");
		MainActivity main = TopicFeedTest.topicTab();
		main.findViewById(R.id.topic_message_fl).performClick();
		RecommendMessageActivity centre = next(main);
		ListView list = (ListView) centre.findViewById(R.id.message_list);
		// The expected count is 2 fixed rows (赞 at position 0, 评论 at position 1), plus 10
		// conversation rows, plus 1 footer that is tapped at the end.
		assertEquals(2 + 10 + 1, list.getCount());
		assertTrue(texts(list).contains("成都买房群"));
		list.performItemClick(null, 0, 0);
		Activity zam = next(centre);
		assertEquals(ZamActivity.class, zam.getClass());
		final ListView likes = (ListView) zam.findViewById(R.id.my_zam_list);
		waitFor("the likes on my posts", () -> likes.getCount() > 1);
		assertTrue(texts(likes.getAdapter().getView(0, null, likes)).contains("家居达人小王"));
		// Newest-first order is checked at both ends. getCount() - 2 skips the list's final row
		// and takes the last like.
		assertTrue(texts(likes.getAdapter().getView(likes.getCount() - 2, null, likes)).contains("房小编"));
		list.performItemClick(null, 1, 1);
		Activity comments = next(centre);
		assertEquals(CommentsActivity.class, comments.getClass());
		assertTrue(texts(comments.getWindow().getDecorView()).contains("确实是这样的"));
		SwipeRefreshLayout pulled = (SwipeRefreshLayout) comments.findViewById(R.id.refresh);
		pull(pulled);
		// A pull must end by itself; the spinner must not stay on.
		assertFalse(pulled.isRefreshing());
		list.performItemClick(null, 2, 2);
		Intent chat = started(centre);
		assertStarts(ChatActivity.class, chat);
		// The default of -1 makes a missing userid extra fail this check instead of passing.
		assertEquals(2L, chat.getLongExtra("userid", -1));
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) centre.findViewById(R.id.refresh);
		pull(refresh);
		assertFalse(refresh.isRefreshing());
		list.performItemClick(null, list.getCount() - 1, 0);
		// A null from started() shows that the footer tap started no activity.
		assertNull(started(centre));
	}

	/** Job 20: text with an emoji, a voice clip and photos are shown and kept in userchat; a voice clip plays. */
	@Test
	public void job20ChatOnTheDevice() throws Exception {
		// Stored before the chat starts, so the activity finds a saved height of 400 when it is
		// created.
		SavaData.savaHeight(context(), 400);
		final ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userid", 20L));
		EditText content = (EditText) chat.findViewById(R.id.chat_content);
		content.setText("你好");
		chat.findViewById(R.id.chat_expression).performClick();
		// Idling the main looper runs pending main-thread work, so the expression pager has its
		// first page and grid before grid() looks them up.
		ShadowLooper.idleMainLooper();
		grid(chat.findViewById(R.id.chat_expression_pager)).performItemClick(null, 0, 0);
		// Emoji item 0 is inserted as the code [e1e] after the typed text. That same code is
		// expected in the stored content below.
		assertEquals("你好[e1e]", content.getText().toString());
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("", content.getText().toString());

		chat.findViewById(R.id.chat_yuyin).performClick();
		View press = chat.findViewById(R.id.chat_press_long);
		hold(press, 0); // the very first hold only starts the recorder once (SavaData FirstRecord) and sends nothing
		assertEquals(null, toast());
		// Held 1300 ms of real time, unlike the zero-length holds refused as too short in the
		// paging test. This clip is sent and stored with a recordtime of 1.
		hold(press, 1300);
		assertEquals("发送成功", toast());

		chat.findViewById(R.id.chat_more).performClick();
		chat.findViewById(R.id.chat_more_camera).performClick();
		// The camera and album buttons start activities for a result. The shadow hands back the
		// started intent, so its action can be checked and a result can be fed back with
		// receiveResult.
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)));
		// The first path in the returned array is what the row of the picked album photo must
		// hold, as checked further down.
		String[] album = Album.put(1);
		chat.findViewById(R.id.chat_more_album).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/0")));

		// Ordered by _id, the rows follow the order of sending: text, voice, camera photo, album
		// photo.
		Cursor c = rows(20);
		assertEquals(4, c.getCount());
		String[] kinds = { "text", "voice", "photo", "photo" };
		for (int i = 0; i < 4; i++) {
			c.moveToPosition(i);
			assertEquals(kinds[i], c.getString(c.getColumnIndex("filetype")));
		}
		c.moveToPosition(0);
		assertEquals("你好[e1e]", c.getString(c.getColumnIndex("content")));
		c.moveToPosition(1);
		String voice = c.getString(c.getColumnIndex("filepath"));
		assertTrue(voice, voice.contains("/belteTec/voice/fttRecord"));
		assertEquals(1, c.getInt(c.getColumnIndex("recordtime")));
		c.moveToPosition(2);
		assertTrue(c.getString(c.getColumnIndex("filepath")).contains("/belteTec/image/"));
		c.moveToPosition(3);
		assertEquals(album[0], c.getString(c.getColumnIndex("filepath")));

		// opened again, the chat shows what the device holds; the voice clip (last visible row) plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final ChatActivity again = start(ChatActivity.class, new Intent().putExtra("userid", 20L));
		final ListView list = (ListView) again.findViewById(R.id.chat_list);
		assertEquals(4, list.getCount());
		list.setSelection(1);
		ShadowLooper.idleMainLooper();
		// The child index is the position minus the first visible position. For example, 1 - 0 = 1
		// when the list still starts at the top.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertTrue(row.findViewById(R.id.right_not_play).isShown());
		row.findViewById(R.id.right_record_view).performClick();
		assertFalse(row.findViewById(R.id.right_not_play).isShown());
		c = rows(20);
		c.moveToPosition(1);
		// Playing the clip must also be written back: the heared column of the voice row turns 1.
		assertEquals(1, c.getInt(c.getColumnIndex("heared")));
		click(again, R.id.chat_set);
		Activity set = next(again);
		((GridView) set.findViewById(R.id.set_grid)).performItemClick(null, 0, 0);
		// Item 0 of the settings grid opens the member screen, whose grid is expected to hold 30
		// members.
		assertEquals(30, ((GridView) next(set).findViewById(R.id.all_member_grid)).getCount());
	}

	/** Chat paging: 10 newest first, a pull adds older ones; an emoji is deleted whole; a short clip is refused. */
	@Test
	public void chatPagesOlderMessagesAndDeletesEmojiWhole() throws Exception {
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userid", 21L));
		EditText content = (EditText) chat.findViewById(R.id.chat_content);
		// Thirteen messages are sent, three more than the first page of 10 shown when the chat is
		// reopened.
		for (int i = 1; i <= 13; i++) {
			content.setText("第" + i + "条");
			chat.findViewById(R.id.chat_send).performClick();
		}
		content.setText("好[e5e]");
		// The cursor is placed at the end, so the delete key acts on the emoji just before it.
		content.setSelection(content.length());
		chat.findViewById(R.id.chat_expression).performClick();
		ShadowLooper.idleMainLooper();
		// Item 20 of the first emoji page acts as delete. It removes the whole code [e5e], so only
		// 好 remains, not a partial bracket.
		grid(chat.findViewById(R.id.chat_expression_pager)).performItemClick(null, 20, 20);
		assertEquals("好", content.getText().toString());
		chat.findViewById(R.id.chat_yuyin).performClick();
		// The first hold only starts the recorder, as in job 20. The second, held for no time, is
		// refused as too short.
		hold(chat.findViewById(R.id.chat_press_long), 0);
		hold(chat.findViewById(R.id.chat_press_long), 0);
		assertEquals("录制时间太短", toast());

		ChatActivity again = start(ChatActivity.class, new Intent().putExtra("userid", 21L));
		ListView list = (ListView) again.findViewById(R.id.chat_list);
		assertEquals(10, list.getCount());
		// With 13 stored and the 10 newest shown, the first row is 第4条 (13 - 10 + 1). The first
		// pull adds the remaining 3. The second finds nothing older, keeps 13 and must stop
		// refreshing.
		assertEquals("第4条", ((ChatItem) list.getItemAtPosition(0)).getContent());
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) again.findViewById(R.id.refresh);
		pull(refresh);
		assertEquals(13, list.getCount());
		assertEquals("第1条", ((ChatItem) list.getItemAtPosition(0)).getContent());
		pull(refresh);
		assertEquals(13, list.getCount());
		assertFalse(refresh.isRefreshing());
	}

	/** Chat paging after sending more: a pull adds only the older messages, none of those shown. */
	@Test
	public void chatPullAfterSendingAddsOnlyOlder() throws Exception {
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userid", 22L));
		for (int i = 1; i <= 12; i++)
			send(chat, "第" + i + "条");
		ChatActivity again = start(ChatActivity.class, new Intent().putExtra("userid", 22L));
		send(again, "第13条");
		send(again, "第14条");
		ListView list = (ListView) again.findViewById(R.id.chat_list);
		// The reopened chat shows the 10 newest (第3条 to 第12条) plus the 2 just sent, giving 12. The
		// pull must add only 第1条 and 第2条, not repeat rows sent after opening, so all 14 come out
		// in order.
		assertEquals(12, list.getCount());
		pull((SwipeRefreshLayout) again.findViewById(R.id.refresh));
		assertEquals(14, list.getCount());
		for (int i = 0; i < 14; i++)
			assertEquals("第" + (i + 1) + "条", ((ChatItem) list.getItemAtPosition(i)).getContent());
	}

	private static void send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.chat_content)).setText(text);
		chat.findViewById(R.id.chat_send).performClick();
	}

	/** A long press on hold-to-talk, held for ms of real time (the recording timer is a java.util.Timer). */
	private static void hold(View press, long ms) throws Exception {
		// The down event is stamped with the current uptime. The looper is then idled one second
		// so the long-press work runs, and a real sleep lets the Timer-driven recording advance.
		// The up event is stamped 1000 + ms after the down event.
		long down = SystemClock.uptimeMillis();
		press.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(ms);
		ShadowLooper.idleMainLooper();
		press.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000 + ms, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The emoji grid the pager shows. */
	private static GridView grid(View pager) {
		// Only page 0 of the expression pager is searched for the grid.
		ViewGroup page = (ViewGroup) ((ViewGroup) pager).getChildAt(0);
		return (GridView) page.findViewById(R.id.expression_grid);
	}

	private static Cursor rows(long userid) {
		DatabaseHelper db = new DatabaseHelper(context());
		// Only the given user's rows are selected, with the id concatenated into a string argument
		// (20 gives "20"). Rows are ordered by _id, so cursor positions follow insert order.
		return db.getReadableDatabase().query(db.tableName, null, "userid=?", new String[] { "" + userid }, null, null, "_id");
	}
}
