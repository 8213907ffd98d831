/*
 * Runs a one-to-one chat screen for the conversation chosen by the "userid" intent extra. Stored
 * messages are read from a SQLite table through DatabaseHelper, ten rows at a time, and put at the
 * top of the list that backs ChatAdapter. Text, voice and image messages sent here are added to
 * the end of that list and inserted into the same table. A long press on the hold-to-talk label
 * records a voice note, and a Timer counts its length and updates the screen through a Handler;
 * Play is the callback ChatAdapter uses to play notes back. An emoji panel, a "more" panel and the
 * soft keyboard share the space below the input row, and the keyboard height measured in
 * onLayoutChange is saved and reused as the height of both panels.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.DatabaseHelper;
import com.beltetec.command.FileType;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.util.SavaData;
import com.beltetec.util.SmileyParser;
import com.beltetec.util.SystemUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every button wired in onCreate, choosing the action by view id,
 * and as the layout-change listener on the root layout, where it notices the soft keyboard opening
 * and closing.
 */
public class ChatActivity extends Activity implements View.OnClickListener,
		View.OnLayoutChangeListener {
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;

	private ImageView iv_biaoq;
	private ViewPager viewPager;
	private LinearLayout group;
	/**
	 * Page indicator dots, one per emoji page, built in init in the same order as imageSource.
	 */
	private ImageView[] mImageView;
	/**
	 * Emoji page views, one added by each initView call. The pager maps any of its positions to
	 * one of these by position modulo size.
	 */
	private ArrayList<View> imageSource = new ArrayList<View>();
	private MyPagerAdapter adapter;
	private int currPage = 0;// 当前表情页
	private int oldPage = 0;

	private EditText et_content;
	private FrameLayout chat;
	private LinearLayout rootLayout;
	private ImageView iv_more;
	private TextView tv_send;
	private LinearLayout sendContentView;
	private LinearLayout contentView;

	private LinearLayout moreLayout;
	private ImageView iv_album;
	private ImageView iv_camera;
	private ImageView iv_yuyin;
	private TextView tv_press_long;
	private LinearLayout voiceLayout;
	private ImageView animImage;
	private AnimationDrawable animationDrawable;
	private TextView tv_voice_time;
	private TextView tv_set;
	private ImageView back;

	/**
	 * Only SecondTimer adds to this, 1000 ms per tick on the timer thread, and it is reset to 0 on
	 * each release. sendVoice stores it in whole seconds.
	 */
	private long voiceTime;// 录音时长（毫秒）
	/**
	 * On release, a value of -100 or less means the finger slid at least 100 px above the label's
	 * top, and the note is cancelled.
	 */
	private float y;// 触摸点纵坐标

	private ChatAdapter chatAdapter;
	/**
	 * Shared with ChatAdapter, so adapter positions equal indexes here. loadData puts older pages
	 * at index 0, and the send methods append at the end.
	 */
	private List<ChatItem> list = new ArrayList<ChatItem>();
	private int location = -1;
	/**
	 * Stays -1 until the first playback. A tap on the same position reuses the current player, so
	 * repeated taps switch between pause and resume.
	 */
	private int select = -1;// 记录选中的音频消息
	private Context context;
	private DatabaseHelper database;
	/**
	 * Readable handle opened in onCreate and used by every getDBCursor query.
	 */
	private SQLiteDatabase db;

	private TextView record;

	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;

	private MediaPlayer mMediaPlayer;
	private List<CharSequence> smileList = new ArrayList<CharSequence>();// 装软件表情Text对象的集合，如：[e1e]
	private int keyboardHeight = 0;

	/** 表情面板切换标识 */
	private boolean flag = true;

	/**
	 * Item type values stored in the table. Messages sent from this screen are always TYPE_RIGHT.
	 */
	private final static int TYPE_LEFT = 0;
	private final static int TYPE_RIGHT = 1;

	private MediaRecorder mRecorder;
	/**
	 * Set by startRecord for each new recorder and read by sendVoice when the note is sent.
	 */
	private String fileName;// 录音存放路径
	private GestureDetector mGesture = null;// 长按
	/**
	 * Formats an elapsed millisecond count as if it were a date. For example, 65000 ms shows as
	 * 01:05 in zones whose offset is a whole number of hours.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("mm:ss");// 时间类
	private SimpleDateFormat chatFormat = new SimpleDateFormat("HH:mm");
	private String folder = "voice";// 文件夹名
	private Timer timer;

	/**
	 * Built on the main thread during construction, so handleMessage runs there. This lets
	 * SecondTimer, which runs on a timer thread, update views. what 0 carries a Long in
	 * milliseconds for the recording clock, and what 1 carries an Integer list position to select.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				tv_voice_time.setText(mDateFormat.format(new Date((Long) msg.obj)));
				break;
			case 1:
				mListView.setSelection((Integer) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Is -1 when the extra is missing. All queries and inserts are keyed by this value.
	 */
	private long userid;

	private long second;

	/**
	 * Pages loaded by loadData. Page 1 is the newest 10 messages, and each pull-to-refresh adds
	 * one.
	 */
	private int start = 1;

	/**
	 * Emoji drawables shown in the grids. init reads only indexes 0 to 79, and the cell at index j
	 * inserts the text smilesId[j].
	 */
	public static final int resId[] = new int[] { R.drawable.emoji_020,
			R.drawable.emoji_021, R.drawable.emoji_023, R.drawable.emoji_024,
			R.drawable.emoji_025, R.drawable.emoji_026, R.drawable.emoji_027,
			R.drawable.emoji_028, R.drawable.emoji_022, R.drawable.emoji_028,
			R.drawable.emoji_029, R.drawable.emoji_030, R.drawable.emoji_031,
			R.drawable.emoji_032, R.drawable.emoji_033, R.drawable.emoji_034,
			R.drawable.emoji_035, R.drawable.emoji_221, R.drawable.emoji_222,
			R.drawable.emoji_223, R.drawable.emoji_224, R.drawable.emoji_225,
			R.drawable.emoji_226, R.drawable.emoji_227, R.drawable.emoji_228,
			R.drawable.emoji_229, R.drawable.emoji_230, R.drawable.emoji_231,
			R.drawable.emoji_232, R.drawable.emoji_233, R.drawable.emoji_234,
			R.drawable.emoji_235, R.drawable.emoji_236, R.drawable.emoji_237,
			R.drawable.emoji_238, R.drawable.emoji_239, R.drawable.emoji_240,
			R.drawable.emoji_241, R.drawable.emoji_242, R.drawable.emoji_243,
			R.drawable.emoji_244, R.drawable.emoji_245, R.drawable.emoji_246,
			R.drawable.emoji_247, R.drawable.emoji_248, R.drawable.emoji_249,
			R.drawable.emoji_250, R.drawable.emoji_251, R.drawable.emoji_252,
			R.drawable.emoji_253, R.drawable.emoji_254, R.drawable.emoji_255,
			R.drawable.emoji_256, R.drawable.emoji_257, R.drawable.emoji_258,
			R.drawable.f112, R.drawable.f113, R.drawable.f116,
			R.drawable.f120, R.drawable.f121, R.drawable.f122,
			R.drawable.f123, R.drawable.f124, R.drawable.f125,
			R.drawable.f126, R.drawable.f127, R.drawable.f128,
			R.drawable.f129, R.drawable.f130, R.drawable.f131,
			R.drawable.f132, R.drawable.f133, R.drawable.f134,
			R.drawable.f135, R.drawable.f136, R.drawable.f137,
			R.drawable.f138, R.drawable.f139, R.drawable.f140,
			R.drawable.f141 };

	/**
	 * Text codes inserted for the emoji with the same index in resId, 20 per pager page.
	 */
	private final String smilesId[] = new String[] { "[e1e]", "[e2e]", "[e3e]",
			"[e4e]", "[e5e]", "[e6e]", "[e7e]", "[e8e]", "[e9e]", "[e10e]",
			"[e11e]", "[e12e]", "[e13e]", "[e14e]", "[e15e]", "[e16e]",
			"[e17e]", "[e18e]", "[e19e]", "[e20e]", "[e21e]", "[e22e]",
			"[e23e]", "[e24e]", "[e25e]", "[e26e]", "[e27e]", "[e28e]",
			"[e29e]", "[e30e]", "[e31e]", "[e32e]", "[e33e]", "[e34e]",
			"[e35e]", "[e36e]", "[e37e]", "[e38e]", "[e39e]", "[e40e]",
			"[e41e]", "[e42e]", "[e43e]", "[e44e]", "[e45e]", "[e46e]",
			"[e47e]", "[e48e]", "[e49e]", "[e50e]", "[e51e]", "[e52e]",
			"[e53e]", "[e54e]", "[e55e]", "[e56e]", "[e57e]", "[e58e]",
			"[e59e]", "[e60e]", "[e61e]", "[e62e]", "[e63e]", "[e64e]",
			"[e65e]", "[e66e]", "[e67e]", "[e68e]", "[e69e]", "[e70e]",
			"[e71e]", "[e72e]", "[e73e]", "[e74e]", "[e75e]", "[e76e]",
			"[e77e]", "[e78e]", "[e79e]", "[e80e]", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		// initWidgets also assigns context, which DatabaseHelper and the listeners below need.
		initWidgets();

		userid = getIntent().getLongExtra("userid", -1);

		database = new DatabaseHelper(context);
		db = database.getReadableDatabase();

		et_content.requestFocus();// 获得焦点

		back.setOnClickListener(this);// 返回
		tv_set.setOnClickListener(this);// 设置

		// The height comes from SavaData.getHeight, which holds the last keyboard height saved by
		// onLayoutChange.
		setbiaoqingViewHeight();// 首先设置表情布局的高度和键盘的一致，先获取键盘高度为0
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When the box is tapped while a panel is open, the content height is frozen, the
				// panel is hidden so the keyboard can take its place, and the height is released
				// later so the list does not jump. Returning false lets the EditText handle the
				// touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (chat.getVisibility() == View.VISIBLE
							|| moreLayout.getVisibility() == View.VISIBLE) {
						lockContentHeight();
						chat.setVisibility(View.GONE);// 键盘出现则关掉表情布局
						moreLayout.setVisibility(View.GONE);

						// This 200 ms delay plus the 200 ms inside unlockContentHeightDelayed
						// restores the weight about 400 ms after the tap.
						et_content.postDelayed(new Runnable() {
							@Override
							public void run() {
								unlockContentHeightDelayed();
							}
						}, 200L);

					}
				}
				return false;
			}
		});

		mGesture = new GestureDetector(context, new GestureListener());
		tv_press_long.setOnTouchListener(new View.OnTouchListener() {// 录音触屏事件

					@SuppressLint("ClickableViewAccessibility")
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:// 按下，记录位置
							// getY is relative to the label, so values become negative as the
							// finger moves above it.
							y = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							// Runs on every release, including short taps with no long press.
							// stopRecord does nothing when no recorder exists.
							stopRecord();// 录音停止

							// The first-record flag is set on the very first hold (its stored default)
							// and when starting the recorder failed. Then the release neither sends
							// nor cancels. The flag is cleared at the end of every release, so the
							// next long press tries again.
							if (!SavaData.getFirstRecord(context)) {
								// Examples: releasing at y = -40 with voiceTime 3000 sends a 3 s
								// note; releasing at y = -40 before the first tick (voiceTime 0)
								// shows the too-short toast; releasing at y = -120 cancels. The
								// visibility check skips both branches when the recording panel
								// never opened.
								if (y > -100
										&& voiceLayout.getVisibility() == View.VISIBLE) {// 未上滑，发送语音
									if (voiceTime < 1000) {
										Toast.makeText(context, "录制时间太短", Toast.LENGTH_SHORT)
												.show();
									} else {
										sendVoice();// 发送语音
										Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT)
												.show();
									}
								} else if (y <= -100
										&& voiceLayout.getVisibility() == View.VISIBLE) {// 取消发送
									Toast.makeText(context, "已取消发送", Toast.LENGTH_SHORT).show();
								}
							}

							voiceLayout.setVisibility(View.GONE);// 隐藏录音布局
							tv_press_long.setText("按住说话");
							
							// timer is null until the first long press starts one.
							if(timer != null){
								timer.cancel();
							}
							voiceTime = 0;
							tv_voice_time.setText(mDateFormat.format(new Date(
									voiceTime)));
							SavaData.savaFirstRecord(context, false);
							break;
						case MotionEvent.ACTION_MOVE:
							y = event.getY();
							break;
						}
						// The detector sees every event, including ACTION_DOWN, so it can report a
						// long press. Returning true keeps MOVE and UP events coming to this view.
						mGesture.onTouchEvent(event);
						return true;
					}
				});

		rootLayout.addOnLayoutChangeListener(this);
		tv_send.setOnClickListener(this);// 发送
		iv_more.setOnClickListener(this);// 更多
		iv_album.setOnClickListener(this);// 相册
		iv_camera.setOnClickListener(this);// 拍照
		iv_yuyin.setOnClickListener(this);// 语音
		iv_biaoq.setOnClickListener(this);// 表情

		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// loadData picks the next older block from list.size(), so each pull adds up to 10 older
		// rows above the current ones and then stops the spinner.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				start++;
				loadData();
			}
		});

		// Play lets the adapter hand voice-message taps back to this activity.
		chatAdapter = new ChatAdapter(list, context, new Play());
		mListView.setAdapter(chatAdapter);

		getDBCursor();

		loadData();
		// Scrolls to the newest loaded message after the first page is in.
		mListView.setSelection(chatAdapter.getCount() - 1);

		init();// 初始化表情页

		et_content.addTextChangedListener(new TextWatcher() {
			// 显示发送按钮
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the send button only while the box has text. Otherwise the "more" button
				// takes its place.
				if (TextUtils.isEmpty(et_content.getText().toString())) {
					iv_more.setVisibility(View.VISIBLE);
					tv_send.setVisibility(View.GONE);
				} else {
					iv_more.setVisibility(View.GONE);
					tv_send.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Returns every row for userid in the table's own order, with no ORDER BY. The column order
	 * here fixes the indexes that loadData reads, 0 to 10. The caller owns the returned cursor.
	 */
	private Cursor getDBCursor() {// 获取ChatList列表中的当前对话列表

		String[] colums = { "avatar", "content", "itemtype",
				"filetype", "filepath", "recordtime",
				"time", "username", "heared", "userid",
				"_id" };
		String[] s = { String.valueOf(userid) };
		Cursor c = db.query(database.tableName, colums, "userid=?",
				s, null, null, null);

		return c;
	}

	/**
	 * Reads one block of older rows, prepends them to list, refreshes the adapter and queues a
	 * scroll that keeps the previously visible rows in place.
	 */
	private void loadData() {// 分页加载，每页10条

		Collection<ChatItem> collection = new ArrayList<ChatItem>();
		Cursor c = getDBCursor();
		int size = c.getCount();
		int shown = list.size();
		// A page covers the 10 cursor rows below the `shown` rows already listed (sent ones too), with the
		// lower end clamped at 0. For example, with 25 rows, page 1 reads rows 15–24, page 2 reads
		// 5–14 and page 3 reads 0–4. Page 4 fails the check below and loads nothing.
		int index = size - (shown + 10);

		// When every row is already shown, nothing is read and only the spinner is stopped.
		if (size - shown > 0) {
			// Rows are read in ascending cursor order, so the block stays in the same order when
			// it is inserted at index 0 below.
			for (int i = (index > 0 ? index : start * 0); i < size
					- shown; i++) {
				c.moveToPosition(i);
				System.out.println("i = " + i + "  position = "
						+ c.getPosition());
				ChatItem item = new ChatItem();
				item.setAvatar(c.getString(0));
				item.setContent(c.getString(1));
				item.setItemType(c.getInt(2));
				item.setFileType(c.getString(3));
				item.setFilePath(c.getString(4));
				item.setRecordTime(c.getLong(5));
				item.setTime(c.getString(6));
				item.setUsername(c.getString(7));
				item.setHeared(c.getInt(8));
				// The row _id, which Play later passes to updateData to mark a voice note as
				// heard.
				item.setId(c.getInt(10));

				collection.add(item);
			}

			list.addAll(0, collection);

			chatAdapter.notifyDataSetChanged();

			// obj is the number of rows just prepended, at most 10. For example, with 25 rows and
			// 20 shown it is 5. Selecting that index brings back the row that was on top before
			// the insert.
			Message message = new Message();
			message.what = 1;
			if (size - shown > 10) {
				message.obj = 10;
			} else {
				message.obj = size - shown;
			}
			handler.sendMessage(message);

		}
		// Runs whether or not rows were loaded, so a pull with nothing older still ends the
		// refresh animation.
		refreshLayout.setRefreshing(false);

	}

	/**
	 * Assigns context first, because onCreate uses it right after this returns.
	 */
	private void initWidgets() {// 初始化控件
		context = this;
		mListView = (ListView) findViewById(R.id.chat_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

		iv_biaoq = (ImageView) findViewById(R.id.chat_expression);
		group = (LinearLayout) findViewById(R.id.group);
		et_content = (EditText) findViewById(R.id.chat_content);

		viewPager = (ViewPager) findViewById(R.id.chat_expression_pager);
		chat = (FrameLayout) findViewById(R.id.chat_fragment);// 默认隐藏表情图层为隐藏

		rootLayout = (LinearLayout) findViewById(R.id.rl_layout);
		iv_more = (ImageView) findViewById(R.id.chat_more);
		tv_send = (TextView) findViewById(R.id.chat_send);
		sendContentView = (LinearLayout) findViewById(R.id.rl_chat);
		contentView = (LinearLayout) findViewById(R.id.chat_content_view);

		moreLayout = (LinearLayout) findViewById(R.id.chat_more_view);
		iv_album = (ImageView) findViewById(R.id.chat_more_album);
		iv_camera = (ImageView) findViewById(R.id.chat_more_camera);

		iv_yuyin = (ImageView) findViewById(R.id.chat_yuyin);
		tv_press_long = (TextView) findViewById(R.id.chat_press_long);
		voiceLayout = (LinearLayout) findViewById(R.id.chat_voice_view);
		tv_voice_time = (TextView) findViewById(R.id.chat_voice_time);
		tv_set = (TextView) findViewById(R.id.chat_set);

		back = (ImageView) findViewById(R.id.back);
	}

	/**
	 * Builds a recorder only when none exists. The setters follow the order MediaRecorder
	 * requires: source, then format, then file and encoder, then prepare and start. A
	 * RuntimeException, shown to the user as a refused permission, tears the recorder down and
	 * sets the first-record flag. onLongPress and the release handler then skip the recording UI
	 * and sending.
	 */
	@SuppressLint("InlinedApi")
	private void startRecord() throws IllegalStateException {

		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);// 设置输出格式为AMR
			// Each recording gets a new file in the "voice" directory, named "fttRecord" plus the
			// current millisecond time and ".amr".
			fileName = FocusImageActivity.createDir(folder) + "/fttRecord"
					+ System.currentTimeMillis() + ".amr";

			mRecorder.setOutputFile(fileName);// 设置录音文件保存路径
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频编码格式

			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				Log.e("recoder", e.getMessage());
			} catch (RuntimeException e) {
				Toast.makeText(context, "您拒绝了录音权限", Toast.LENGTH_SHORT).show();
				stopRecord();
				SavaData.savaFirstRecord(context, true);
			}

		}

	}

	/**
	 * Clears the listener and preview, stops, releases and nulls the recorder, so the next long
	 * press builds a new one.
	 */
	private void stopRecord() {// 录音结束
		if (mRecorder != null) {
			mRecorder.setOnErrorListener(null);
			mRecorder.setPreviewDisplay(null);
			try {
				// stop() throws IllegalStateException if recording never started, and a
				// RuntimeException if no audio was captured yet. A fresh instance is then released
				// instead, so the field still ends up null.
				mRecorder.stop();
			} catch (RuntimeException e) {
				mRecorder = null;
				mRecorder = new MediaRecorder();
			}

			// Releases either the recorder that was stopped or the fresh one made in the catch.
			mRecorder.release();
			mRecorder = null;
		}

	}

	/**
	 * Shows the keyboard for txtSearchKey after a 300 ms delay when status is "open", and hides it
	 * for any other value. The call runs on a Timer thread.
	 */
	public static void keyBoard(final EditText txtSearchKey, final String status) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				InputMethodManager m = (InputMethodManager) txtSearchKey
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				if (status.equals("open")) {
					m.showSoftInput(txtSearchKey,
							InputMethodManager.SHOW_FORCED);
				} else {
					m.hideSoftInputFromWindow(txtSearchKey.getWindowToken(), 0);
				}

			}

		}, 300);
	}

	/**
	 * Gives the emoji panel the saved keyboard height, so switching between panel and keyboard
	 * keeps the input row in place. The cast requires chat to sit in a LinearLayout.
	 */
	private void setbiaoqingViewHeight() {// 表情高度
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chat
				.getLayoutParams();
		params.height = SavaData.getHeight(context);
		chat.setLayoutParams(params);
	}

	/**
	 * Same sizing as setbiaoqingViewHeight, for the "more" panel.
	 */
	private void setmoreViewHeight() {
		android.widget.LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) moreLayout
				.getLayoutParams();
		params.height = SavaData.getHeight(context);
		moreLayout.setLayoutParams(params);
	}

	/**
	 * Fixes the content area at its current pixel height and removes its weight. The params object
	 * is changed in place and picked up at the next layout, so the area stays still while the
	 * keyboard and a panel swap.
	 */
	private void lockContentHeight() {// 固定内容区高度
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		params.height = contentView.getHeight();
		params.weight = 0.0F;
	}

	/**
	 * Sets the weight back to 1, so the content area again shares the leftover space.
	 */
	private void unlockContentHeightDelayed() {// 200毫秒后恢复内容区权重
		et_content.postDelayed(new Runnable() {
			@Override
			public void run() {
				((LinearLayout.LayoutParams) contentView.getLayoutParams()).weight = 1.0F;
			}
		}, 200L);
	}

	/**
	 * Builds four emoji pages of 20 icons plus a delete cell, one indicator dot per page, and a
	 * looping pager over them.
	 */
	private void init() {// 初始表情绑定
		for (int i = 0; i < 4; i++) {// 四个表情界面
			switch (i) {
			case 0:// 0-19
				List<String> gridList = new ArrayList<String>();
				final View view = LayoutInflater.from(context).inflate(
						R.layout.fragment_expression, null);
				GridView gridView = (GridView) view
						.findViewById(R.id.expression_grid);
				initView(gridView, gridList, view, 0, 20);

				break;
			case 1:// 20-39
				List<String> gridList1 = new ArrayList<String>();
				final View view1 = LayoutInflater.from(context).inflate(
						R.layout.fragment_expression, null);
				GridView gridView1 = (GridView) view1
						.findViewById(R.id.expression_grid);

				initView(gridView1, gridList1, view1, 20, 40);

				break;
			case 2:// 40-59
				List<String> gridList2 = new ArrayList<String>();
				final View view2 = LayoutInflater.from(context).inflate(
						R.layout.fragment_expression, null);
				GridView gridView2 = (GridView) view2
						.findViewById(R.id.expression_grid);
				initView(gridView2, gridList2, view2, 40, 60);
				break;
			case 3:// 60-79
				List<String> gridList3 = new ArrayList<String>();
				final View view3 = LayoutInflater.from(context).inflate(
						R.layout.fragment_expression, null);
				GridView gridView3 = (GridView) view3
						.findViewById(R.id.expression_grid);
				initView(gridView3, gridList3, view3, 60, 80);

				break;

			default:
				break;
			}
		}

		// One dot per page built above. The first one starts selected.
		mImageView = new ImageView[imageSource.size()];
		// 页面指示点的设置
		for (int i = 0; i < imageSource.size(); i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 20;
			imageView.setLayoutParams(params);
			group.addView(imageView, i);
			mImageView[i] = imageView;
			if (i == 0) {
				mImageView[i].setImageResource(R.drawable.topic_pager_roll1);
			} else {
				mImageView[i].setImageResource(R.drawable.topic_pager_roll2);
			}
		}

		MyPageChangeListener listener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(listener);

		int n = 0;
		if (imageSource.size() > 0) {
			n = Integer.MAX_VALUE / 2 % imageSource.size();
		}
		int startIndex = Integer.MAX_VALUE / 2 - n;
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		// For 4 pages this is position 400, and 400 % 4 = 0, so the pager opens on the first page
		// with room to swipe either way.
		viewPager.setCurrentItem(imageSource.size() * 100);

	}

	/**
	 * Fills the grid with resId[start] to resId[end - 1] and then the delete icon, and adds the
	 * page to imageSource. Page order therefore follows call order, which the click handler relies
	 * on when it maps a cell to smilesId.
	 */
	private void initView(GridView gridView, List<String> gridList, View view,
			int start, int end) {

		for (int j = start; j < end; j++) {
			gridList.add("drawable://" + resId[j]);
		}

		gridList.add("drawable://" + R.drawable.emoji_del);
		final ExpressionGridAdapter gridAdapter = new ExpressionGridAdapter(
				gridList, context);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is always the delete icon added after the emoji.
				if (position == gridAdapter.getCount() - 1) {
					int selectionStart = et_content.getSelectionStart();// 获得光标位置
					// With the cursor at 0 there is nothing before it to delete.
					if (selectionStart > 0) {
						String body = et_content.getText().toString();// 获取文本消息内容
						if (!TextUtils.isEmpty(body)) {

							String tempStr = body.substring(0, selectionStart);
							// If the text before the cursor ends in a code such as "[e12e]", the
							// whole code is removed. For example, in "hi[e12e]" with the cursor at
							// 8, the last "[" is at 2, so characters 2 to 8 go. Otherwise one
							// character before the cursor is deleted.
							int i = tempStr.lastIndexOf("[");// 光标前最后一个[的位置
							if (i != -1) {
								String cs = tempStr.substring(i,
										selectionStart);
								if (cs.endsWith("e]")) {// 以e]结尾视为表情，整体删除
									et_content.getEditableText().delete(i,
											selectionStart);
									return;
								}
							}

							et_content.getEditableText().delete(
									tempStr.length() - 1, selectionStart);
						}
					}
				} else {
					// The index is (pager position % pages) * 20 + cell. For example, pager
					// position 401 gives page 1, and cell 3 gives smilesId[23]. The code is
					// appended at the end of the text, not at the cursor.
					SmileyParser.init(context);// 初始化
					SmileyParser parser = SmileyParser.getInstance();
					et_content
							.append(parser
									.addSmileySpans(smilesId[viewPager
											.getCurrentItem()
											% imageSource.size() * 20 + position]));

				}
			}
		});
		imageSource.add(view);
	}

	/**
	 * Marks the dot at selectItemsIndex as selected and all the others as unselected.
	 */
	private void setImageBackground(int selectItemsIndex) {

		for (int i = 0; i < mImageView.length; i++) {
			if (i == selectItemsIndex) {
				mImageView[i].setImageResource(R.drawable.topic_pager_roll1);
			} else {
				mImageView[i].setImageResource(R.drawable.topic_pager_roll2);
			}
		}

	}

	/**
	 * Stores and shows a sent text message. A time label is attached only when more than two
	 * minutes (120000 ms) have passed since the last send of any kind. For example, a send 90 s
	 * after the previous one gets no time, and one 150 s after gets "HH:mm". The insert-time flag
	 * on the helper is set to match.
	 */
	private void sendMessage(String message) {// 发送文本消息
		// The flag is reset on every send, so it is true only when a time is attached below.
		database.setInsertTime(false);// 默认添加一个控制时间标记值

		ChatItem chatItem = new ChatItem();
		chatItem.setContent(message);
		chatItem.setItemType(TYPE_RIGHT);

		if (System.currentTimeMillis() - SavaData.getChatTime(context) > 120000) {// 两分钟发一条时间
			database.setInsertTime(true);
			chatItem.setTime(chatFormat.format(new Date(System
					.currentTimeMillis())));
		}
		chatItem.setFileType(FileType.TEXT);
		list.add(chatItem);

		database.insertMessageData(userid, chatItem.getItemType(),
				chatItem.getUsername(), chatItem.getAvatar(),
				chatItem.getTime(), chatItem.getContent(),
				chatItem.getFileType());
		chatAdapter.notifyDataSetChanged();// 添加一个消息之后，listview刷新当前选项listview的条目
		// The two-minute window counts from this save, which all three send methods share.
		SavaData.savaChatTime(context, System.currentTimeMillis());
		mListView.setSelection(adapter.getCount() - 1);
		System.out.println("message = " + message);
	}

	/**
	 * Stores and shows a recorded note from fileName. Its length is kept in whole seconds, so 3000
	 * ms becomes 3. It starts unheard so the adapter can mark it, and it takes the row id returned
	 * by the insert so Play can update that row later.
	 */
	private void sendVoice() {// 发送语音消息
		database.setInsertTime(false);// 默认添加一个控制时间标记值

		ChatItem chatItem = new ChatItem();

		chatItem.setItemType(TYPE_RIGHT);
		if (System.currentTimeMillis() - SavaData.getChatTime(context) > 120000) {// 两分钟发一条时间
			database.setInsertTime(true);
			chatItem.setTime(chatFormat.format(new Date(System
					.currentTimeMillis())));
		}
		chatItem.setFileType(FileType.VOICE);
		chatItem.setFilePath(fileName);

		chatItem.setRecordTime(voiceTime / 1000);
		chatItem.setHeared(0);
		chatItem.setId(database.insertVoiceData(userid, chatItem.getItemType(),
				chatItem.getUsername(), chatItem.getAvatar(),
				chatItem.getTime(), chatItem.getFilePath(),
				chatItem.getFileType(), chatItem.getRecordTime(),
				chatItem.getHeared()));
		list.add(chatItem);
		chatAdapter.notifyDataSetChanged();// 添加一个消息之后，listview刷新当前选项listview的条目
		SavaData.savaChatTime(context, System.currentTimeMillis());
		mListView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Stores and shows an image message by file path, with the same two-minute time-label rule as
	 * sendMessage.
	 */
	private void sendImage(String path) {// 发送图片消息
		database.setInsertTime(false);// 默认添加一个控制时间标记值
		ChatItem chatItem = new ChatItem();
		chatItem = new ChatItem();
		chatItem.setItemType(TYPE_RIGHT);

		if (System.currentTimeMillis() - SavaData.getChatTime(context) > 120000) {// 两分钟发一条时间
			database.setInsertTime(true);
			chatItem.setTime(chatFormat.format(new Date(System
					.currentTimeMillis())));
		}
		chatItem.setFilePath(path);
		chatItem.setFileType(FileType.PHOTO);
		list.add(chatItem);

		database.insertImageData(userid, chatItem.getItemType(),
				chatItem.getUsername(), chatItem.getAvatar(),
				chatItem.getTime(), chatItem.getFilePath(),
				chatItem.getFileType());
		chatAdapter.notifyDataSetChanged();// 添加一个消息之后，listview刷新当前选项listview的条目
		SavaData.savaChatTime(context, System.currentTimeMillis());
		mListView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Stops any current animation and player, then creates a new player and prepares it
	 * synchronously from the file path. Errors are only printed, so a failed source leaves an
	 * unprepared player in mMediaPlayer.
	 */
	private void initMusic(String name) {// 加载音频

		if (animationDrawable != null) {
			animationDrawable.stop();// 停止之前的动画
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();// 播放之前停止正在播放的音频
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();

		try {
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starts the prepared player. On completion the frame animation is stopped and the image reset
	 * to its first-frame drawable, and animationDrawable is fetched again so the next start begins
	 * from the first frame. type chooses the left or right animation.
	 */
	private void playMusic(final int type) {// 播放音频
		mMediaPlayer.start();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				animationDrawable.stop();// 播放完成停止动画
				if (type == TYPE_RIGHT) {
					animImage.setImageResource(R.drawable.play_record_anim_right);// 重置帧动画为初始图片
					animationDrawable = (AnimationDrawable) animImage
							.getDrawable();
				} else {
					animImage.setImageResource(R.drawable.play_record_anim_left);// 重置帧动画为初始图片
					animationDrawable = (AnimationDrawable) animImage
							.getDrawable();
				}
			}
		});
	}

	/**
	 * Pauses only when playing, so a call on a stopped player does nothing.
	 */
	private void pauseMusic() {// 暂停音频
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * ChatAdapter calls back here with an adapter position and item type. The first tap on a new
	 * position prepares its file, finds the row's views and hides the unplayed dot. Every tap then
	 * starts or pauses playback.
	 */
	private class Play implements ChatAdapter.PlayMusic {
		@Override
		public void paly(int position, int Type) {

			ChatItem item = (ChatItem) chatAdapter.getItem(position);

			if (Type == TYPE_RIGHT) {// 右边录音

				// The row view is found with getChildAt(position - first visible position), which
				// works because a tapped row is on screen. For right items, the heard flag is also
				// saved to the list and the table by row id.
				if (select != position) {// 当前播放录音记录不等于前一条播放录音记录
					initMusic(item.getFilePath());// 初始化播放
					View v = mListView.getChildAt(position
							- mListView.getFirstVisiblePosition());// 获得某一具体item
					ImageView circle = (ImageView) v
							.findViewById(R.id.right_not_play);
					animImage = (ImageView) v.findViewById(R.id.right_frame_anim);
					record = (TextView) v.findViewById(R.id.right_record);

					animationDrawable = (AnimationDrawable) animImage
							.getDrawable();

					item.setHeared(1);
					list.set(position, item);// 每次播放一段录音之后，改变原来数据源的数值，并不改变数据源个数

					database.updateData(1, item.getId());

					circle.setVisibility(View.GONE);// 未播放音频的小红点隐藏
					select = position;// 记录当前播放录音的记录
				}

				// If the player is not playing, the animation and playback start or resume; if it
				// is playing, both pause.
				if (!mMediaPlayer.isPlaying()) {// 当前为未播放状态
					animationDrawable.start();// 开启帧动画
					playMusic(TYPE_RIGHT);
				} else {// 已经播放
					animationDrawable.stop();// 停止帧动画
					pauseMusic();// 暂停播放音频
				}
			} else {// 左边播放

				// Same steps as the right branch with the left-side views. Here the heard flag is
				// only shown by hiding the dot.
				if (select != position) {// 当前播放录音记录不等于前一条播放录音记录
					initMusic(item.getFilePath());// 初始化播放
					View v = mListView.getChildAt(position
							- mListView.getFirstVisiblePosition());// 获得某一具体item
					ImageView circle = (ImageView) v
							.findViewById(R.id.left_not_play);

					animImage = (ImageView) v.findViewById(R.id.left_frame_anim);
					record = (TextView) v.findViewById(R.id.left_record);

					animationDrawable = (AnimationDrawable) animImage
							.getDrawable();

					circle.setVisibility(View.GONE);// 未播放音频的小红点隐藏
					select = position;// 记录当前播放录音的记录
				}

				if (!mMediaPlayer.isPlaying()) {// 当前为未播放状态
					animationDrawable.start();// 开启帧动画
					playMusic(TYPE_LEFT);
				} else {// 已经播放
					animationDrawable.stop();// 停止帧动画
					pauseMusic();
				}

			}

		}
	}

	/**
	 * Loops the emoji pages by reporting Integer.MAX_VALUE positions when there is more than one
	 * page. destroyItem leaves views attached, so instantiateItem detaches a reused page view from
	 * its old parent before adding it, because a view can have only one parent.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageSource.size() > 1 ? Integer.MAX_VALUE
					: imageSource.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imageSource.get(position % imageSource.size());
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;

		}
	}

	/**
	 * Reduces the pager's large position to a page index and updates the dots.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			setImageBackground(position % imageSource.size());
			oldPage = position % imageSource.size();
			currPage = position % imageSource.size();
		}
	}

	/**
	 * Only onLongPress does real work. The other callbacks log and then defer to the default
	 * behavior.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.i("TEST", "onDoubleTap");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			Log.i("TEST", "onDown");
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.i("TEST", "onFling:velocityX = " + velocityX + " velocityY"
					+ velocityY);
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.i("TEST", "onLongPress");
			// When startRecord fails it sets the first-record flag, so the recording panel and
			// timer are skipped.
			startRecord();
			if (!SavaData.getFirstRecord(context)) {
				voiceLayout.setVisibility(View.VISIBLE);// 显示录音布局，并开启计时器
				tv_press_long.setText("松开发送");
				timer = new Timer();
				// The first tick comes 1 s after the long press, then one every second, so
				// voiceTime reads 1000, 2000 and so on.
				timer.schedule(new SecondTimer(), 1000, 1000);
			}
			super.onLongPress(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.i("TEST", "onScroll:distanceX = " + distanceX + " distanceY = "
					+ distanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.i("TEST", "onSingleTapUp");
			return super.onSingleTapUp(e);
		}
	}

	/**
	 * Runs on the Timer thread, so it posts the new time through handler rather than touching
	 * views directly.
	 */
	private class SecondTimer extends TimerTask {
		@Override
		public void run() {
			voiceTime += 1000;

			Message message = new Message();
			message.what = 0;
			message.obj = voiceTime;
			handler.sendMessage(message);
		}
	}

	/**
	 * Request code 0 is the album pick and 1 the camera capture, both started in onClick.
	 * Cancelled results and results with null data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Looks up the file path of the picked image in MediaStore's DATA column, and
				// sends it only when a path is found.
				Uri originalUri = data.getData(); // 获得图片的uri

				String[] proj = { MediaStore.Images.Media.DATA };

				// 查询多媒体数据库
				Cursor cursor = this.getContentResolver().query(originalUri,
						proj, null, null, null);

				// 图片路径所在列的索引
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 将光标移至开头
				cursor.moveToFirst();
				// 最后根据索引值获取图片路径
				String path_loc = cursor.getString(column_index);
				if (path_loc != null) {
					sendImage(path_loc);// 发送图片
				}
				break;
			case 1:
				// Without an output URI, the camera returns a small bitmap in the "data" extra. It
				// is saved with FocusImageActivity's helpers, and the saved path is sent.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				String name = FocusImageActivity.createDir(FocusImageActivity.folder);
				FocusImageActivity.saveBitmap(bitmap, name);
				String path_camera = FocusImageActivity.getPath();

				sendImage(path_camera);// 发送图片
				break;

			default:
				break;
			}
		}

	}

	/**
	 * The first back press closes any open panel and resets the emoji button state. Only when no
	 * panel is open does it leave the screen.
	 */
	@Override
	public void onBackPressed() {
		if (chat.getVisibility() == View.VISIBLE
				|| moreLayout.getVisibility() == View.VISIBLE) {
			chat.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			iv_biaoq.setImageResource(R.drawable.biaoq);
			flag = true;
		} else {
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The send button is visible only when the box has text. Clearing it afterwards fires the
		// TextWatcher, which brings back the "more" button.
		case R.id.chat_send:// 点击发送按钮
			sendMessage(et_content.getText().toString());
			et_content.setText(""); // 发送之后清空
			break;

		case R.id.back:// 返回
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;

		case R.id.chat_set:// 设置
			Intent intent = new Intent(this, ChatSetActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;

		// Sizes the "more" panel to the keyboard height before showing it. If the keyboard is up,
		// it is hidden and the content height frozen briefly so the panel takes its place.
		case R.id.chat_more:// 设置高度
			setmoreViewHeight();
			if (moreLayout.getVisibility() == View.GONE) {
				moreLayout.setVisibility(View.VISIBLE);
				chat.setVisibility(View.GONE);
			}

			if (SystemUtil.isKeyBoardShow(this)) {
				SystemUtil.hideSoftInput(et_content, context);// 隐藏键盘
				lockContentHeight();
				unlockContentHeightDelayed();
			}
			break;

		case R.id.chat_more_album:// 相册
			Intent intent1 = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent1.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent1, 0);
			break;
		case R.id.chat_more_camera:// 照相
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent2, 1);
			break;

		case R.id.chat_expression:// 表情
			// Opens the emoji panel, closes the "more" panel and leaves voice mode. Otherwise, the
			// else branch closes the emoji panel and brings up the keyboard. flag records which of
			// the two the next tap will do.
			if (chat.getVisibility() == View.GONE && flag) {
				setbiaoqingViewHeight();
				iv_biaoq.setImageResource(R.drawable.jianpan);

				moreLayout.setVisibility(View.GONE);
				chat.setVisibility(View.VISIBLE);

				tv_press_long.setVisibility(View.GONE);
				et_content.setVisibility(View.VISIBLE);
				iv_yuyin.setImageResource(R.drawable.yuying);

				if (SystemUtil.isKeyBoardShow(this)) {
					lockContentHeight();
					unlockContentHeightDelayed();
					SystemUtil.hideSoftInput(et_content, context);// 隐藏键盘
				}
				flag = false;
			} else {
				iv_biaoq.setImageResource(R.drawable.biaoq);
				chat.setVisibility(View.GONE);
				SystemUtil.showKeyBoard(et_content, context);// 显示键盘
				lockContentHeight();
				unlockContentHeightDelayed();
				flag = true;
			}

			break;

		// Switches between hold-to-talk mode and the text box. Entering voice mode hides the
		// keyboard and both panels, and leaving it shows the keyboard again.
		case R.id.chat_yuyin:// 语音

			if (tv_press_long.getVisibility() == View.GONE) {
				if (SystemUtil.isKeyBoardShow(this)) {
					SystemUtil.hideSoftInput(et_content, context);
				}

				tv_press_long.setVisibility(View.VISIBLE);
				et_content.setVisibility(View.GONE);
				iv_yuyin.setImageResource(R.drawable.jianpan);

				chat.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				iv_biaoq.setImageResource(R.drawable.biaoq);
				flag = true;

			} else {
				tv_press_long.setVisibility(View.GONE);
				et_content.setVisibility(View.VISIBLE);
				iv_yuyin.setImageResource(R.drawable.yuying);
				SystemUtil.showKeyBoard(et_content, context);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Treats a change in the root's bottom of more than a quarter of the screen height as the
	 * keyboard moving. For example, on a 1920 px screen the threshold is 480; a bottom moving from
	 * 1800 to 1000 counts as the keyboard opening, and 800 is saved as its height. A rise of the
	 * same size counts as closing. Zero bottoms, as in the first layout, are ignored.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > (screenHeight / 4)) {

			iv_biaoq.setImageResource(R.drawable.biaoq);
			chat.setVisibility(View.GONE);
			keyboardHeight = oldBottom - bottom;
			SavaData.savaHeight(context, keyboardHeight);
			setbiaoqingViewHeight();// 使表情布局高度和键盘高度一致
			lockContentHeight();// 使发送布局的高度不变，显示键盘相等长度的空白
			unlockContentHeightDelayed();
			// Selects the first visible row again, so the list stays where it was after the
			// resize.
			mListView.setSelection(mListView.getFirstVisiblePosition());

		} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > (screenHeight / 4)) {

			mListView.setSelection(mListView.getFirstVisiblePosition());
		}

	}
}
