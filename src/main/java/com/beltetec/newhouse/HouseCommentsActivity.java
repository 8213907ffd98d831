/*
 * Shows the comments on one property, fetched page by page from the server and filtered by a state
 * code ("0" all, "1" good, "2" bad). The first code comes from the "state" intent extra and later
 * ones from the radio group. Every load goes through commentsList, which reads the shared fields
 * state and START and appends results to messageList, the list MessageAdapter draws.
 * Pull-to-refresh and a filter change both reset START to 1 and clear the list before loading,
 * while scrolling to the bottom increments START and appends the next page.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.MessageAdapter;
import com.beltetec.news.MessageItem;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楼盘评论界面
 */
public class HouseCommentsActivity extends Activity implements
		View.OnClickListener {
	private ListView mListView;
	private List<MessageItem> messageList = new ArrayList<MessageItem>();
	private SwipeRefreshLayout refreshLayout;
	private ImageView back;
	private TextView tv_all_comments, tv_good_comments, tv_bad_comments;
	private Context context;
	private MessageAdapter messageAdapter;
	/**
	 * Page number sent as pageModel.start; it starts at 1 and is set back to 1 whenever the list
	 * is cleared.
	 */
	private int START = 1;
	/**
	 * Page size sent as pageModel.limit.
	 */
	private int COUNT = 10;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * Current filter code sent as the request's state parameter; the refresh and scroll listeners
	 * reload with this value.
	 */
	private String state = "0";
	private RadioButton rb_all,rb_good,rb_bad;
	private RadioGroup  rg;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_comments);
		initWidgets();
		back.setOnClickListener(this);
		// The radio buttons are checked here before the group listener is registered further down,
		// so setChecked does not trigger a second load. An extra that is missing or outside 0–2
		// checks nothing and starts no request.
		switch (getIntent().getIntExtra("state", -1)) {
		case 0:
			rb_all.setChecked(true);
			state = "0";
			commentsList("0");
			break;
		case 1:
			rb_good.setChecked(true);
			state = "1";
			commentsList("1");
			break;
		case 2:
			rb_bad.setChecked(true);
			state = "2";
			commentsList("2");
			break;
		}
		messageAdapter = new MessageAdapter(messageList, context, false, null);
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, the order older ListView implementations need for
		// a footer to appear.
		mListView.addFooterView(footView);
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context,
				"暂无数据");
		mListView.setAdapter(messageAdapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// 下拉刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// START goes back to 1 and the list is emptied on screen first, so the new first
				// page is not appended after stale rows.
				START = 1;
				messageList.clear();
				messageAdapter.notifyDataSetChanged();
				commentsList(state);
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// 判断是否滚到界面最底部
					if (mListView.getLastVisiblePosition() == (mListView
							.getCount() - 1)) {
						// START is advanced before the request whatever its outcome, so each idle
						// stop at the bottom asks for the next page, even after an empty one.
						START++;
						commentsList(state);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// All three cases do the same reset with a different code: switch the filter, go
				// back to page 1, empty the list and reload.
				switch (checkedId) {
				case R.id.house_detail_all_comments:
					state = "0";
					START = 1;
					messageList.clear();
					messageAdapter.notifyDataSetChanged();
					commentsList(state);
					break;
					
				case R.id.house_detail_all_comments_good:
					state = "1";
					START = 1;
					messageList.clear();
					messageAdapter.notifyDataSetChanged();
					commentsList(state);
					break;
					
				case R.id.house_detail_all_comments_bad:
					state = "2";
					START = 1;
					messageList.clear();
					messageAdapter.notifyDataSetChanged();
					commentsList(state);
					break;
				}
			}
		});
	}

	/** 初始化控件 */
	private void initWidgets() {
		context = this;
		mListView = (ListView) findViewById(R.id.house_detai_comments_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
		// These ids are the radio buttons' ids, so the count labels set in commentsList are
		// written onto the radio buttons' own text.
		tv_all_comments = (TextView) findViewById(R.id.house_detail_all_comments);
		tv_good_comments = (TextView) findViewById(R.id.house_detail_all_comments_good);
		tv_bad_comments = (TextView) findViewById(R.id.house_detail_all_comments_bad);
		rb_all=(RadioButton) findViewById(R.id.house_detail_all_comments);
		rb_good=(RadioButton) findViewById(R.id.house_detail_all_comments_good);
		rb_bad=(RadioButton) findViewById(R.id.house_detail_all_comments_bad);
		rg=(RadioGroup) findViewById(R.id.rg);
	}

	/** 获取评论列表 */
	private void commentsList(String state) {
		// The parameter state shadows the field, so the caller chooses the filter, while the page
		// number always comes from the field START.
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("houseId", getIntent().getStringExtra("id"));
		params.put("state", state);
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.HOUSE_REPLY_LIST, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(arg2);
							// Counts are read from every response, so the three tab labels are
							// rewritten on refresh, on filter change and on paging alike.
							JSONObject houseCount = jsonObject
									.getJSONObject("houseCount");
							tv_all_comments.setText("全部("
									+ houseCount.getInt("totalNum") + ")");
							tv_good_comments.setText("好评("
									+ houseCount.getInt("praiseNum") + ")");
							tv_bad_comments.setText("差评("
									+ houseCount.getInt("badNum") + ")");
							JSONArray array = jsonObject
									.getJSONArray("houseReplyList");
							// An empty page on an empty list shows no message here, leaving the
							// empty view with 暂无数据. Only an empty page after earlier rows shows
							// 没有更多数据.
							if (array.length() == 0) {
								if (messageList.size() > 0) {
									SystemUtil.showResult(context, "没有更多数据");
								}
							} else {
								for (int i = 0; i < array.length(); i++) {
									MessageItem item = new MessageItem();
									JSONObject object = array.getJSONObject(i);
									item.setAvatarUrl(object
											.getString("ftt_user_img"));
									item.setMessage(object.getString("content"));
									item.setName(object
											.getString("ftt_user_name"));
									item.setMessage_time(object
											.getString("create_time"));
									messageList.add(item);
								}
								messageAdapter.notifyDataSetChanged();
							}
							// Reached only after parsing succeeds; a JSONException skips these
							// lines, so the footer and refresh spinner stay as they were.
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// On failure nothing is added and START is not rolled back.
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
						foot.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * Leaves with the same exit animation as the back button in onClick.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;

		}
	}
}
