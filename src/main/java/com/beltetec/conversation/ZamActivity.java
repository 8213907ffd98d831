/*
 * Shows a paged list of the people who liked a post, loaded from the server ten rows at a time.
 * onCreate wires up the list, a footer row and a swipe-to-refresh layout, then calls zamList for
 * the first page. A pull to refresh sets START back to 1 and isRefresh to true, so the next reply
 * replaces the list. Stopping the scroll with the footer in view sets isRefresh to false, so the
 * reply is appended instead. zamList reads START and COUNT to request one page and fills the list
 * the adapter shares. It moves START on only when the page is not empty.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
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
 * 赞过帖子的人，帖子id在extra "id"里；没有id时是赞过我的帖子的人
 */
public class ZamActivity extends Activity {
	/**
	 * The adapter draws from this list. zamList changes it in place and then notifies the adapter,
	 * so it must stay the same object.
	 */
	private List<CommentsItem> list = new ArrayList<CommentsItem>();
	private MyCommentsAdapter adapter;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private Context context;
	/**
	 * START is the 1-based page number sent to the server, and COUNT is the page size. START grows
	 * by one after each non-empty page, so after pages 1 and 2 have loaded it holds 3.
	 */
	private int START = 1, COUNT = 10;
	/**
	 * When true, the next successful non-empty reply replaces the list instead of appending to it.
	 * It starts true, so the first load also replaces.
	 */
	private boolean isRefresh = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which is why this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_whozam);
		// This has to run after setContentView, since the views it looks up only exist once the
		// layout is set.
		initWidgets();
		context = this;
		// Built after context is assigned on the line above. Built any earlier, it would receive a
		// null context.
		adapter=new MyCommentsAdapter(list,context,null);
		// Passes the refresh layout, the list and the text to show when there are no likes.
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context, "暂无点赞");
		View footView=LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter so it is part of the list from the start. It also
		// counts in getCount().
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {	
			@Override
			public void onRefresh() {
				// Puts the footer back into its loading state before the request goes out.
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Returns to page 1 in replace mode, so the list is rebuilt from the first page.
				START = 1;
				isRefresh = true;
				zamList();
			}
		});		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                	// The footer is shown each time scrolling stops, even when no load follows.
                	// Only a reply or a failure in zamList hides it again.
                	foot.setVisibility(View.VISIBLE);
                    // Because getCount() includes the footer row, this compares true when the
                    // footer is the last visible row.
                    if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    	// Append mode: the next page goes after the rows already shown.
                    	isRefresh = false;
                    	zamList();
                    }
                    break;
                }
			}		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// First page load. START and isRefresh already hold 1 and true from their initial values.
		zamList();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// This runs after finish() so the given exit animations replace the default
				// transition. onBackPressed uses the same pair.
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
	}
	/**
	 * 加载第START页赞过的人；刷新时换掉列表，翻页时接在后面
	 */
	private void zamList(){
		RequestParams params = new RequestParams();
		// Every request carries a signature, which is the MD5 of ServerUrl.SIGN in upper case.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// topicId is put even when the extra is null. Only in that case is userId from SavaData
		// added as well.
		params.put("topicId", getIntent().getStringExtra("id"));
		if (getIntent().getStringExtra("id") == null) {
			params.put("userId", SavaData.getId(context));
		}
		// Paging is sent as text. For the second page that is start=2 with limit=10.
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.GET_TOPIC_ZAM, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONArray array = new JSONObject(responseString).getJSONArray("likesList");
					// An empty page leaves the list, START and the adapter untouched. The message
					// appears only when rows are already shown, so a first load with no likes
					// shows no message.
					if (array.length() == 0) {
						if (list.size() > 0) {
							SystemUtil.showResult(context, "没有更多数据");
						}
					} else {
						// The list is cleared only once the new page has items, so a refresh that
						// returns nothing keeps the old rows.
						if (isRefresh) {
							list.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							CommentsItem comment = new CommentsItem();
							// A missing key throws JSONException. Rows already added stay in the
							// list, but notifyDataSetChanged, START++ and the footer and spinner
							// resets below are all skipped.
							comment.setAvatarUrl(object.getString("headImg"));
							comment.setName(object.getString("nickName"));
							comment.setTime(object.getString("createTime"));
							comment.setTag("zam");
							list.add(comment);
						}
						// START advances only after a non-empty page. A bottom scroll after the
						// last page therefore asks for the same page again.
						START++;
						adapter.notifyDataSetChanged();
					}
					// Hides the footer and stops the refresh spinner on every parsed reply, empty
					// or not.
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// On failure, START and isRefresh keep their values, so the next pull or scroll
				// requests the same page again.
				foot.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}
	private void initWidgets(){
		mListView = (ListView) findViewById(R.id.my_zam_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
}
