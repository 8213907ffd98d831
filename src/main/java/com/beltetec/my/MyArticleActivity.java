/*
 * Lists the articles the signed-in user has published, one server page at a time. START is the
 * next page to ask for and COUNT the page size. A pull-to-refresh resets START to 1 and sets
 * isRefresh so the next reply replaces the list, while stopping a scroll with the footer in view
 * asks for the next page and appends it. getData turns "NewsList" entries into RecommandItems with
 * a layout index taken from newsType and converShowType, and tapping an item opens
 * FocusImageActivity for index 3 or RecommandDetailActivity otherwise.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.news.RecommandAdapter;
import com.beltetec.news.RecommandDetailActivity;
import com.beltetec.news.RecommandItem;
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
 * 我的文章
 */
public class MyArticleActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ImageView back;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;
	private RecommandAdapter recommandAdapter;
	/**
	 * Shared with recommandAdapter, so changes show after notifyDataSetChanged.
	 */
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	/**
	 * Starts at 1 and goes up only after a non-empty page arrives.
	 */
	private int START = 1;
	private int COUNT = 10;
	/**
	 * True makes the next non-empty reply clear the list before adding; false appends.
	 */
	private boolean isRefresh = true;
	private boolean isLoading = false;//是否正在加载
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aricle);
		initWidgets();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		back.setOnClickListener(this);
		recommandAdapter = new RecommandAdapter(list, context);
		mListView.setSelector(R.drawable.list_select);
		// The empty view carries the message shown while the user has no articles.
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context, "您还没有发表过文章");
		View footView = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Refreshing starts again from page 1.
				START = 1;
				isRefresh = true;
				getData();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The footer is shown whenever scrolling stops, and each reply hides it again.
					foot.setVisibility(View.VISIBLE);
					// getCount includes the footer, so this fires only when the footer is the last
					// visible row, e.g. with 10 articles the count is 11 and the last visible
					// position must be 10.
					if (!isLoading && mListView.getLastVisiblePosition() == mListView.getCount() - 1) {
						isRefresh = false;
						getData();
					}
					break;
				default:
					break;
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView puts the footer at the position equal to the adapter's count, so this
				// skips taps on the footer.
				if (position != recommandAdapter.getCount()) {
					RecommandItem item = (RecommandItem) recommandAdapter.getItem(position);
					Intent newIntent;
					if (item.getLayoutIndex() == 3) {
						newIntent = new Intent(context, FocusImageActivity.class);
					} else {
						newIntent = new Intent(context, RecommandDetailActivity.class);
					}
					newIntent.putExtra("id", item.getId());
					newIntent.putExtra("labelId", 4);
					startActivity(newIntent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}
			}
		});
		getData();
	}

	/**
	 * 初始化组件
	 */
	private void initWidgets() {
		context = this;
		mListView = (ListView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
	}

	/**
	 * 获取文章列表
	 */
	private void getData() {
		// Cleared again by a reply for the current page, which stops the scroll listener from
		// asking twice.
		isLoading = true;
		// A reply to a page other than START, asked before a refresh, is dropped.
		final int page = START;
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.GET_MY_ARTICLE, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// For example, if page 3 is in flight when a refresh resets START to 1, its reply
				// carries page 3, which is not 1, so it returns here.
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
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println(getRequestURI());
				if (page != START) {
					return;
				}
				isLoading = false;
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					JSONArray jsonArray = jsonObject.getJSONArray("NewsList");
					// An empty page leaves the list and START unchanged; "no more data" appears
					// only if articles are already shown, so an empty first load just leaves the
					// empty view.
					if (jsonArray.length() == 0) {
						if (list.size() > 0) {
							SystemUtil.showResult(context, "没有更多数据");
						}
					} else {
						// The list is cleared only when a refresh brings items, so a refresh that
						// returns nothing keeps the old items.
						if (isRefresh) {
							list.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject temp = jsonArray.getJSONObject(i);
							// newsType 2 becomes layout 3 with one image. Otherwise converShowType
							// 0 gives no image, 1 gives one and 2 gives three, and any other value
							// is skipped.
							if (temp.getInt("newsType") == 2) {
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(3);
								item.setId(temp.getString("id"));
								item.setTitle(temp.getString("title"));
								item.setImageUrl1(temp.getString("img0"));
								// The line reads source, reply count, "评论" and the creation time,
								// separated by spaces.
								item.setDescripe(
										temp.getString("source") + "   " + temp.getString("replyNum") + "  评论  " + temp
												.getString("createTime"));
								list.add(item);
							} else {
								switch (temp.getInt("converShowType")) {
								case 0:
									RecommandItem item0 = new RecommandItem();
									item0.setLayoutIndex(0);
									item0.setId(temp.getString("id"));
									item0.setTitle(temp.getString("title"));
									item0.setDescripe(
										temp.getString("source") + "   " + temp.getString("replyNum") + "  评论  " + temp
												.getString("createTime"));
									list.add(item0);
									break;
								case 1:
									RecommandItem item1 = new RecommandItem();
									item1.setLayoutIndex(1);
									item1.setId(temp.getString("id"));
									item1.setTitle(temp.getString("title"));
									item1.setImageUrl1(temp.getString("img0"));
									item1.setDescripe(
										temp.getString("source") + "   " + temp.getString("replyNum") + "  评论  " + temp
												.getString("createTime"));
									list.add(item1);
									break;
								case 2:
									RecommandItem item2 = new RecommandItem();
									item2.setLayoutIndex(2);
									item2.setId(temp.getString("id"));
									item2.setTitle(temp.getString("title"));
									item2.setImageUrl1(temp.getString("img0"));
									item2.setImageUrl2(temp.getString("img1"));
									item2.setImageUrl3(temp.getString("img2"));
									item2.setDescripe(
										temp.getString("source") + "   " + temp.getString("replyNum") + "  评论  " + temp
												.getString("createTime"));
									list.add(item2);
									break;
								}
							}
						}
						// For example, after page 1 arrives START becomes 2, so the next scroll
						// load asks for page 2.
						START++;
						recommandAdapter.notifyDataSetChanged();
					}
					// Runs for empty and non-empty replies alike, ending the footer spinner, the
					// refresh animation and the loading dialog.
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					dialog.dismiss();
					mListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Leaves with the same exit animation as the on-screen back button.
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		}
	}
}
