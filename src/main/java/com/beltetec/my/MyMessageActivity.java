/*
 * Shows the user's messages as a paged list from the server, with pull-to-refresh, loading more on
 * scroll, and a popup for answering a message. onCreate builds the list, footer and popup, then
 * calls message(), which fetches one page and merges its items into list. START, isRefresh and
 * isLoading are shared by the refresh listener, the scroll listener and message(). Tapping a row
 * opens the news or topic it points to. reply(int) fills replyId, toUserId, baseId and isNewsReply
 * before showing the popup, whose publish button posts to the news or topic reply endpoint.
 */
package com.beltetec.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.beltetec.conversation.CommentsItem;
import com.beltetec.conversation.MyCommentsAdapter;
import com.beltetec.conversation.TopicTextActivity;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.news.RecommandDetailActivity;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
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

/**
 * reply(int) implements MyMessageReply; the adapter is given this activity as that callback in
 * onCreate.
 */
public class MyMessageActivity extends Activity implements View.OnClickListener,
		MyCommentsAdapter.MyMessageReply {
	/**
	 * The adapter is built on this same list, and message() clears and fills it in place, so rows
	 * change only after notifyDataSetChanged.
	 */
	private List<CommentsItem> list = new ArrayList<CommentsItem>();
	private SwipeRefreshLayout refreshLayout;
	private ListView mListView;
	private MyCommentsAdapter adapter;
	/**
	 * START is the next page number to ask for: it starts at 1 and goes up by one after each
	 * non-empty page, so after two full pages it is 3. COUNT is the page size sent as the limit.
	 */
	private int START = 1, COUNT = 10;
	private ImageView back;
	private Context context;
	private ProgressDialog dialog;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private PopupWindow popWindow;
	private LinearLayout ll;
	private EditText et_content;
	private String replyId; // 被回复的信息id
	private String toUserId; // 被评论人的ID
	private String baseId; // 在请求新闻评论的对象ID,或者需要跳转的话题ID
	private RelativeLayout rl_share;
	/**
	 * Picks the endpoint used by publish: true sends through sendMessage, false through
	 * sendTopicMessage.
	 */
	private boolean isNewsReply = false;
	/**
	 * When true, a non-empty reply replaces list instead of being appended; the refresh listener
	 * sets it and the scroll listener clears it.
	 */
	private boolean isRefresh = true;
	/**
	 * True while a page request is out; a scroll to the end then asks for nothing more.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		initWidgets();
		// context must be assigned before initPopupWindow, because that method inflates its layout
		// with this.context.
		context = this;
		initPopupWindow();

		// 提示加载数据
		dialog = new ProgressDialog(this.context);
		dialog.setMessage("加载中...");
		dialog.show();

		back.setOnClickListener(this);

		adapter = new MyCommentsAdapter(list, context, this);

		RecommandItemFragment.setEmptyView(refreshLayout, mListView,
				this.context, "暂无消息");

		// The footer row sits after all items, so its position equals the adapter's item count,
		// which the click listener relies on.
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);

		refreshLayout
				.setColorSchemeResources(R.color.topcolor,
						android.R.color.holo_blue_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);
						// Going back to page 1 with isRefresh set makes the reply replace the
						// current rows rather than add to them.
						START = 1;
						isRefresh = true;
						message();
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// 滑到底部时加载下一页
					foot.setVisibility(View.VISIBLE);
					// The ListView count includes the footer, so the last visible position is
					// count - 1 only when the footer is on screen. With 10 items the count is 11,
					// and loading starts once position 10 shows.
					if (!isLoading && mListView.getLastVisiblePosition() == mListView
							.getCount() - 1) {
						isRefresh = false;
						message();
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				case SCROLL_STATE_FLING:

					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A position equal to the item count is the footer row, which opens nothing.
				if (position == adapter.getCount()) {

				} else {
					CommentsItem item = (CommentsItem) adapter.getItem(position);
					// msgTypeId 1 marks a news message; any other value is handled as a topic.
					if (item.getMsgTypeId() == 1) {
						Intent intent = null;
						// 判断新闻的类型
						if (item.getNewsType() == 2) {
							// 图集
							intent = new Intent(context,
									FocusImageActivity.class);
						} else {
							// 普通新闻，专题新闻
							intent = new Intent(context,
									RecommandDetailActivity.class);
						}
						intent.putExtra("id", item.getBaseId());
						intent.putExtra("labelId", "0");
						startActivity(intent);
						overridePendingTransition(
								R.anim.enter_from_right_to_defaut,
								R.anim.enter_from_right_to_left);
					} else {
						Intent intent = new Intent(context,
								TopicTextActivity.class);
						intent.putExtra("layoutId", item.getCoverType());
						intent.putExtra("name", "#" + item.getTopicName()
								+ "#");
						intent.putExtra("imageUrl1", item.getOneImageUrl());
						intent.putExtra("id", item.getBaseId());
						intent.putExtra("categoryId", item.getCategoryId());
						intent.putExtra("categoryThumb",
								item.getCategoryThumb());
						// Images go out as url0 to url(n-1), with their number in count; three
						// images give count 3 and url0, url1, url2. A list is set only for topic
						// covers other than type 1, so cover type 1 sends no count and its single
						// image travels as imageUrl1.
						if (item.getList() != null) {
							int count = item.getList().size();
							intent.putExtra("count", count);
							for (int i = 0; i < count; i++) {
								intent.putExtra("url" + i, item.getList()
										.get(i));
							}
						}
						startActivity(intent);
						overridePendingTransition(
								R.anim.enter_from_right_to_defaut,
								R.anim.enter_from_right_to_left);
					}

				}

			}
		});
		// findViewById returns the same back view as the field, so this listener replaces the
		// activity's onClick set earlier; both finish with the same exit animation.
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
		// Loads the first page; the progress dialog shown above is dismissed when this request's
		// reply is handled.
		message();
	}

	private void initWidgets() {
		mListView = (ListView) this.findViewById(R.id.my_message_list);
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh);
		back = (ImageView) this.findViewById(R.id.back);
		ll = (LinearLayout) findViewById(R.id.my_message_ll);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);
	}

	/**
	 * Requests page START of COUNT messages for the stored user and merges the result into list.
	 * A reply to a page other than START, asked before a refresh, is dropped.
	 */
	private void message() {
		// isLoading is cleared only by a reply for the current page, so the scroll listener starts
		// no second request while this one is out.
		isLoading = true;
		// Example: a page 3 request is out when a refresh sets START to 1; its reply sees 3 != 1
		// and returns without touching list.
		final int page = START;
		RequestParams params = new RequestParams();
		// Every request in this class signs itself with the upper-cased MD5 of ServerUrl.SIGN.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.GET_MY_MESSAGE, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (page != START) {
							return;
						}
						isLoading = false;
						foot.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						dialog.dismiss();
						SystemUtil.showResult(context, "网络连接失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(getRequestURI());
						if (page != START) {
							return;
						}
						isLoading = false;
						try {
							JSONObject json = new JSONObject(responseString);
							JSONArray array = json.getJSONArray("messageList");
							// An empty page leaves START as it is, so the next scroll to the end
							// asks for the same page again. The notice appears only past page 1
							// when rows are already shown.
							if (array.length() == 0) {
								if (START != 1 && list.size() > 0) {
									SystemUtil.showResult(context, "没有更多数据");
								}
							} else {
								// The list is cleared only once a refresh brings back items, so a
								// refresh that returns nothing keeps the old rows.
								if (isRefresh) {
									list.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									CommentsItem item = new CommentsItem();

									item.setAvatarUrl(object
											.getString("headImg"));
									item.setName(object.getString("userName"));
									item.setTime(object.getString("createTime"));
									// dataType is stored as msgTypeId, which the click and reply
									// handlers compare with 1 for news; only dataType 2 reads the
									// topic fields below.
									item.setMsgTypeId(object.getInt("dataType"));
									item.setReplyId(object.getString("replyId"));
									item.setToUserId(object.getString("userId"));
									item.setBaseId(object.getString("baseId"));
									if (object.getInt("msgType") == 1) {
										item.setTag("COMMENTS");
									} else {
										item.setTag("ZAM");
									}
									item.setNewsType(object.getInt("newsType"));
									// newsType 0 takes its picture from the first imgList entry
									// and leaves imageUrl unset when imgList is empty; other news
									// types use thumb.
									if (object.getInt("newsType") == 0) {
										if (object.getJSONArray("imgList")
												.length() > 0) {
											item.setImageUrl(object
													.getJSONArray("imgList")
													.getJSONObject(0)
													.getString("imgSrc"));
										}
									} else {
										item.setImageUrl(object
												.getString("thumb"));
									}
									item.setContent(object.getString("content"));
									item.setTitle(object.getString("title"));

									// 话题赋值
									if (object.getInt("dataType") == 2) {
										JSONArray jsonArray = object
												.getJSONArray("imgList");
										if (object.getInt("coverType") == 1) {
											if (jsonArray.length() > 0) {
												final String oneImgUrl = jsonArray
														.getJSONObject(0)
														.getString("imgSrc");
												item.setOneImageUrl(oneImgUrl);
											}
										} else {
											// This local list hides the field, so these URLs go
											// only into the item. Cover type 1 keeps just the
											// first image as oneImageUrl; other cover types keep
											// all of them.
											List<String> list = new ArrayList<String>();
											for (int j = 0; j < jsonArray
													.length(); j++) {
												final String imageUrl = jsonArray
														.getJSONObject(j)
														.getString("imgSrc");
												list.add(imageUrl);
											}
											item.setList(list);
										}
										item.setCategoryId(object
												.getString("categoryId"));
										item.setCategoryThumb(object
												.getString("categoryThumb"));
										item.setCoverType(object
												.getInt("coverType"));
										item.setTopicName(object
												.getString("categoryName"));
									}

									list.add(item);
								}

								// START advances only after a whole non-empty page has been
								// parsed.
								START++;
								adapter.notifyDataSetChanged();
							}
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							// The dialog shown in onCreate is dismissed here, by the failure
							// handler, or below when the response does not parse.
							dialog.dismiss();
						} catch (JSONException e) {
							// A missing key stops parsing at that object. Items added before it
							// stay in list and show after the notify below, and START is not
							// advanced. isLoading was already cleared, so the next scroll asks for
							// the same page.
							e.printStackTrace();
							adapter.notifyDataSetChanged();
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							dialog.dismiss();
						}
					}

				});
	}

	// 发送文本评论
	private void sendMessage() {
		// Sends a news reply: baseId goes as newsId and replyId as parentId, and the text is
		// URL-encoded as UTF-8 before it is added.
		RequestParams params = new RequestParams();
		params.put("newsId", baseId);
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("parentId", replyId);
		try {
			params.put("content", URLEncoder.encode(et_content.getText()
					.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The failure handler does nothing, so after a network error the popup stays open with its
		// text.
		Loopj.post(ServerUrl.NEWS_REPLY, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject json = new JSONObject(responseString);
					// On success the popup closes and the input clears, which makes the text
					// watcher disable publish again. On false both stay as they are, so the same
					// text can be sent again.
					if (json.getBoolean("success")) {
						popWindow.dismiss();
						Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
						et_content.setText("");
					} else {
						Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 发送话题评论
	private void sendTopicMessage() {
		// Sends a topic reply with replyId, toUserId and baseId as topicId, all three set by
		// reply(int) from the tapped row.
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("replyId", replyId);
		params.put("toUserId", toUserId);
		params.put("topicId", baseId);
		try {
			params.put("content", URLEncoder.encode(et_content.getText()
					.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Loopj.post(ServerUrl.TOPIC_REPLY, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(getRequestURI());
						try {
							JSONObject json = new JSONObject(responseString);
							// Same handling as sendMessage: the popup closes and the input clears
							// only when success is true.
							if (json.getBoolean("success")) {
								Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
								popWindow.dismiss();
								et_content.setText("");
							} else {
								Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 创建PopupWindow
	private void initPopupWindow() {
		// The popup is built once and reused for every reply; reply(int) only changes its hint and
		// the target fields.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.news_commnets_pop, null);
		popWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Together with setOutsideTouchable in show(), this background lets a touch outside the
		// popup dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// rl_share is hidden whenever the popup closes, whether by cancel, a successful
				// send or a touch outside.
				rl_share.setVisibility(View.GONE);
			}
		});

		et_content = (EditText) view.findViewById(R.id.comments_edit);

		final TextView tv_publish = (TextView) view.findViewById(R.id.publish);
		TextView tv_cancle = (TextView) view.findViewById(R.id.cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		tv_publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isNewsReply comes from the latest reply(int), so the endpoint matches the row
				// whose reply was tapped.
				if (isNewsReply) {
					sendMessage();
				} else {
					sendTopicMessage();
				}

				// This toast appears as soon as the request is started, before any answer from the
				// server.
				Toast.makeText(context, "回复中...", Toast.LENGTH_SHORT).show();
			}
		});
		// 评论内容输入框监听，内容为空发布按钮不可点，反之可点
		et_content.addTextChangedListener(new TextWatcher() {
			@SuppressLint("NewApi")
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Once any text change happens, publish is disabled and dimmed to 0.4 alpha while
				// the box is empty, so an empty reply cannot be sent.
				if (TextUtils.isEmpty(s.toString())) {
					tv_publish.setEnabled(false);
					tv_publish.setAlpha(0.4f);
				} else {
					tv_publish.setEnabled(true);
					tv_publish.setAlpha(1f);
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

	// 显示PopupWindow
	private void show(View parent, int gravity, int x, int y) {
		// Focusable lets the EditText receive keyboard input. Of the two setSoftInputMode calls
		// below, the later one, ADJUST_RESIZE, is the mode left in effect.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popWindow.setSoftInputMode(android.widget.PopupWindow.INPUT_METHOD_NEEDED);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// reply(int) passes ll with BOTTOM and zero offsets, so the popup appears along the bottom
		// of the window.
		popWindow.showAtLocation(parent, gravity, x, y);
		popWindow.update();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly so back plays the same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}

	}

	// 回复
	@Override
	public void reply(int position) {
		// position must index an item in list, since getItem's result is cast to CommentsItem. The
		// fields set below must be in place before publish is tapped.
		CommentsItem item = (CommentsItem) adapter.getItem(position);
		if (item.getMsgTypeId() == 1) {
			// 新闻信息的回复
			isNewsReply = true;
		} else {
			// 话题信息的回复
			isNewsReply = false;
		}
		// These ids stay until the next reply(int), so publishing twice sends both replies to the
		// same target.
		replyId = item.getReplyId();
		toUserId = item.getToUserId();
		baseId = item.getBaseId();

		// The hint names the author of the tapped message; typed text stays across replies until a
		// successful send clears it.
		et_content.setHint("回复  " + item.getName() + ":");
		show(ll, Gravity.BOTTOM, 0, 0);
		System.out.println("msgType = " + item.getMsgTypeId());
	}
}
