/*
 * Shows the replies to one news item, named by the intent's "id" extra, as a paged ListView with
 * pull-to-refresh and load-more when the footer row is reached, and lets the user post a top-level
 * reply or answer an existing one from a bottom popup. messageListData fetches a page and adds it
 * to messageList, which MessageAdapter displays. START holds the next page number, and contro is
 * false while a fetch is in flight, so refresh and scroll triggers skip starting a second one.
 * sendMessage posts the popup text with parentId, which onClick or MessageReply set just before
 * the popup opens, then fetches a one-item first page and puts it at the head of the list.
 */
package com.beltetec.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	private MessageAdapter messageAdapter;
	/**
	 * Shared with MessageAdapter; every load changes it in place and then calls
	 * notifyDataSetChanged, and no shown code assigns a new list to it.
	 */
	private List<MessageItem> messageList = new ArrayList<MessageItem>();
	private ImageView iv_back;
	private TextView tv_edit;
	private Context context;
	private RelativeLayout rl;
	private PopupWindow popWindow;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * START is the page number sent as pageModel.start; it begins at 1 and goes up by one after
	 * each non-empty page. COUNT is the page size of 10.
	 */
	private int START = 1, COUNT = 10;
	private ProgressDialog dialog;
	private EditText et_content;
	private TextView tv_publish;
	private TextView tv_cancle;
	/**
	 * "0" for a top-level reply, otherwise the id of the reply being answered; sendMessage sends
	 * it as parentId.
	 */
	private String parentId;
	/**
	 * False from the start of messageListData until its success or failure callback runs;
	 * pull-to-refresh and scroll loading do nothing while it is false.
	 */
	private boolean contro = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_list);
		// context must be set before initWidgets, because initPopupWindow inflates the popup
		// layout with it and the ProgressDialog below is built on it.
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// Dismissed by the first load's success or failure callback.
		dialog.show();
		initWidgets();
		iv_back.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		messageAdapter = new MessageAdapter(messageList, context, true,
				new MessageReply());
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, which ListView on older platform versions
		// requires, and it counts as the list's last row.
		listView.addFooterView(footView);
		listView.setAdapter(messageAdapter);
		messageAdapter.setUrl(ServerUrl.ZAM_NEWS_REPLY);
		messageAdapter.setmListView(listView);
		listView.setSelector(android.R.color.transparent);
		listView.setDivider(null);
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull made while a load is in flight is ignored; the spinner keeps
						// turning until that load's callback calls setRefreshing(false).
						if (!contro) {
							return;
						}
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);
						// Clearing the list and resetting START makes a refresh rebuild from page
						// 1 instead of adding duplicates.
						messageList.clear();
						messageAdapter.notifyDataSetChanged();
						START = 1;
						messageListData(START, COUNT);

					}
				});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// getCount includes the footer, so count - 1 is the footer's position; the
					// next page loads only when the footer is in view and no load is running.
					if (contro && listView.getLastVisiblePosition() == listView.getCount() - 1) {
						messageListData(START, COUNT);
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		messageListData(START, COUNT);
	}

	private void initWidgets() {
		listView = (ListView) findViewById(R.id.message_list);
		iv_back = (ImageView) findViewById(R.id.back);
		tv_edit = (TextView) findViewById(R.id.detail_comment_edit);
		rl = (RelativeLayout) findViewById(R.id.rl_main);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		initPopupWindow();
	}

	private void messageListData(int start, int count) {
		// Marked busy before the request goes out so that overlapping triggers are dropped; both
		// callbacks set it back to true.
		contro = false;
		RequestParams params = new RequestParams();
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		// The same uppercased Md5.getMD5Str result of ServerUrl.SIGN is sent by sendMessage.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// Example: the first call sends start 1 and limit 10; after a non-empty page START is 2,
		// so the next scroll to the bottom asks for start 2.
		params.put("pageModel.start", start + "");
		params.put("pageModel.limit", count + "");
		Loopj.get(ServerUrl.NEWS_REPLY_LIST, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						System.out.println(getRequestURI());
						contro = true;
						JSONArray array;
						try {
							array = new JSONObject(json)
									.getJSONArray("replyList");
							// An empty page marks the end: the footer stays shown with the no-more
							// text, and START is not raised, so a later scroll to the bottom asks
							// for the same page again.
							if (array.length() == 0) {
								foot_text.setText("暂无更多");
								foot_bar.setVisibility(View.GONE);
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject jb = array.getJSONObject(i);
									MessageItem item = new MessageItem();
									item.setAvatarUrl(jb.getString("headImg"));
									item.setMessage(jb.getString("content"));
									item.setMessage_zam(jb
											.getString("likeCount"));
									item.setMessage_time(jb
											.getString("createTime"));
									item.setName(jb.getString("createrName"));
									item.setReplyId(jb.getString("id"));
									item.setZam(jb.getInt("isLike"));

									// isNull is true both when the key is missing and when it
									// holds JSON null; otherwise only the first element of the
									// parentReply array is quoted, as its author name with a
									// full-width colon plus its content.
									if (!jb.isNull("parentReply")) {
										JSONObject object = jb.getJSONArray(
												"parentReply").getJSONObject(0);
										item.setReply_name(object
												.getString("createrName") + "：");
										item.setReply_content(object
												.getString("content"));
										item.setReply(true);
									} else {
										item.setReply(false);
									}
									// count is 1 only in the call made after posting; that single
									// item goes to the head of the list instead of the tail.
									if (count == 1) {
										messageList.add(0, item);
									} else {
										messageList.add(item);
									}
								}
								// START stays unchanged after the one-item fetch, so that fetch
								// does not move the ten-per-page paging.
								if (count != 1) {
									START++;
								}
								foot.setVisibility(View.GONE);
								messageAdapter.notifyDataSetChanged();
							}
							// These run only when the body parses; contro was reset above, so a
							// later load can still start after a parse error.
							dialog.dismiss();
							refreshLayout.setRefreshing(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable t) {
						// A failure clears the dialog, the refresh spinner and the footer and
						// frees contro; START is unchanged, so the same page is requested next
						// time.
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
						foot.setVisibility(View.GONE);
						contro = true;
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void sendMessage() {
		RequestParams params = new RequestParams();
		// Sends the same newsId, userId and sign as messageListData.
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("parentId", parentId);
		try {
			// The text is URL-encoded as UTF-8 before it is added to the request; if encoding
			// throws, no content parameter is added.
			params.put("content", URLEncoder.encode(et_content.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Loopj.post(ServerUrl.NEWS_REPLY, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						try {
							boolean success = new JSONObject(json)
									.getBoolean("success");
							if (success) {
								popWindow.dismiss();
								Toast.makeText(context, "发表成功",
										Toast.LENGTH_SHORT).show();
								// Emptying the field fires onTextChanged, which disables the
								// publish button again.
								et_content.setText("");
								// After one second, the (1, 1) call fetches one item from page 1
								// and puts it at the top, then the list scrolls to it; new
								// Handler() binds to the looper of the thread running this
								// callback.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										messageListData(1, 1);
										listView.setSelection(0);
									}
								}, 1000);
							} else {
								Toast.makeText(context, "发表失败",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String error, Throwable t) {

					}
				});
	}

	private void initPopupWindow() {
		View popView = LayoutInflater.from(context).inflate(
				R.layout.news_commnets_pop, null);
		// Full screen width, with the height of its content.
		popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		popWindow.setBackgroundDrawable(new BitmapDrawable());

		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 设置按钮的点击事件
		et_content = (EditText) popView.findViewById(R.id.comments_edit);
		tv_publish = (TextView) popView.findViewById(R.id.publish);
		tv_cancle = (TextView) popView.findViewById(R.id.cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
		tv_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The sending toast appears as soon as the request is queued, before the server
				// answers.
				sendMessage();
				Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show();
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The publish button is dimmed to 40% and disabled whenever the field is empty,
				// and restored otherwise.
				if (TextUtils.isEmpty(arg0.toString())) {
					tv_publish.setEnabled(false);
					tv_publish.setAlpha(.4f);
				} else {
					tv_publish.setEnabled(true);
					tv_publish.setAlpha(1f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * Opens the popup at the given gravity and offsets inside parent's window; every caller passes
	 * rl, BOTTOM, 0, 0, so it sits at the bottom edge. Making it focusable lets its EditText take
	 * focus and the keyboard.
	 */
	private void show(View parent, int gravity, int x, int y) {
		// 设置点击窗口外边窗口消失
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		// Each setSoftInputMode call replaces the mode, so SOFT_INPUT_ADJUST_RESIZE is the one in
		// effect when the popup shows.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, gravity, x, y);

		popWindow.update();
	}

	// 返回按钮事件
	@Override
	public void onBackPressed() {
		// finish comes before overridePendingTransition so that the exit animations apply to this
		// activity closing.
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	/**
	 * Receives a row position from MessageAdapter and turns the popup into a reply to that row:
	 * the hint names the row's author and parentId takes its reply id.
	 */
	private class MessageReply implements MessageAdapter.Reply {

		@Override
		public void reply(int position) {
			MessageItem item = (MessageItem) messageAdapter.getItem(position);
			et_content.setHint("回复  " + item.getName() + ":");
			parentId = item.getReplyId();
			show(rl, Gravity.BOTTOM, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.detail_comment_edit:
			// A top-level comment is sent with parentId "0".
			parentId = "0";
			show(rl, Gravity.BOTTOM, 0, 0);
			break;

		default:
			break;
		}
	}

}
