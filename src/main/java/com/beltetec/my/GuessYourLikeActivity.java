/*
 * Shows a paged, pull-to-refresh list of recommended news items and opens the matching detail
 * screen when one is tapped. getData asks the recommend endpoint for page START of COUNT items,
 * turns each JSON entry into a RecommandItem with a layout index, and appends it to list (or
 * replaces list on a refresh) before telling the adapter. START, isRefresh and isLoading are
 * shared between the refresh listener, the scroll listener and the HTTP callbacks. A pull resets
 * to page 1, and stopping a scroll at the footer asks for the next page.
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
 * The only click it handles itself is the back arrow in the title bar.
 */
public class GuessYourLikeActivity extends Activity implements View.OnClickListener {

	/**
	 * Rows shown by the adapter; it is filled only in getData's success callback, and
	 * notifyDataSetChanged is called after each change.
	 */
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	private RecommandAdapter recommandAdapter;
	private SwipeRefreshLayout refreshLayout;
	private ListView mListView;
	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;
	private ImageView back;
	private TextView title;
	private ProgressDialog dialog;
	private Context context;
	/**
	 * One-based number of the next page to ask for, sent as pageModel.start; COUNT is the page
	 * size sent as pageModel.limit.
	 */
	private int START = 1;
	private int COUNT = 10;
	/**
	 * Tells the next non-empty reply whether to clear list first (pull or first load) or to append
	 * to it (scroll to the end).
	 */
	private boolean isRefresh = true;
	/**
	 * True while a page request is out; a scroll to the end then asks for nothing more.
	 */
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aricle);
		initWidgets();
		title.setText("猜你喜欢");
		// context is set in initWidgets, so that call must come before this line. The dialog stays
		// up until the first reply, success or failure, dismisses it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		back.setOnClickListener(this);
		recommandAdapter = new RecommandAdapter(list, context);
		// 设置列表选中背景
		mListView.setSelector(R.drawable.list_select);
		// 空数据时显示的视图
		RecommandItemFragment.setEmptyView(refreshLayout, mListView, context,
				"暂无数据");

		// 创建列表底部加载视图
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter because older Android releases only accept footers
		// added before an adapter is set.
		mListView.addFooterView(footView);
		mListView.setAdapter(recommandAdapter);
		// 刷新事件
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Resets to the first page so the reply replaces the whole list. A request already
				// in flight for another page is then ignored when it returns, because its page no
				// longer equals START.
				START = 1;
				isRefresh = true;
				getData();
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE: // SCROLL_STATE_IDLE，滚动停止
					foot.setVisibility(View.VISIBLE);
					// getCount includes the footer, so with 10 items the count is 11. The check
					// passes when position 10, the footer, is the last one visible.
					if (!isLoading && mListView.getLastVisiblePosition() == mListView
							.getCount() - 1) {
						isRefresh = false;
						getData();
					}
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
				// With no header views, the footer's position equals the adapter's count, so
				// tapping the footer opens nothing.
				if (recommandAdapter.getCount() != position) {
					RecommandItem ri = (RecommandItem) recommandAdapter
							.getItem(position);
					Intent intent;
					// Layout 3 is given only to entries with newsType 2, which open in the image
					// viewer; every other row opens the article detail screen.
					if (ri.getLayoutIndex() == 3) {
						intent = new Intent(context, FocusImageActivity.class);
					} else {
						intent = new Intent(context,
								RecommandDetailActivity.class);
					}
					intent.putExtra("id", ri.getId());
					intent.putExtra("labelId", 4);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
		getData();
	}

	private void initWidgets() {
		context = this;
		mListView = (ListView) findViewById(R.id.list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
	}

	private void getData() {
		isLoading = true;
		// A reply to a page other than START, asked before a refresh, is dropped.
		final int page = START;
		RequestParams params = new RequestParams();
		// The sign is the upper-cased MD5 of ServerUrl.SIGN and is the same for every page.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");

		Loopj.get(ServerUrl.NEWS_RECOMMEND, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(getRequestURI());
						// page was captured when this request was sent. If a refresh has reset
						// START since then, the reply is stale and is dropped without clearing
						// isLoading.
						if (page != START) {
							return;
						}
						isLoading = false;
						try {
							JSONObject obj = new JSONObject(responseString);
							JSONArray mArray = obj.getJSONArray("newsList");
							// An empty page leaves list and START unchanged, so the next scroll to
							// the end asks for the same page again. The "no more data" toast
							// appears only if something is already shown.
							if (mArray.length() == 0) {
								if (list.size() > 0) {
									SystemUtil
											.showResult(context, "没有更多数据");
								}
							} else {
								// The list is cleared only once the new page has arrived
								// non-empty, so a refresh that returns nothing keeps the old rows.
								if (isRefresh)
									list.clear();
								for (int i = 0; i < mArray.length(); i++) {
									JSONObject object = mArray.getJSONObject(i);
									if (object.getInt("newsType") == 2) {
										RecommandItem item = new RecommandItem();
										item.setLayoutIndex(3);
										item.setId(object.getString("id"));
										item.setTitle(object.getString("title"));
										item.setImageUrl1(object
												.getString("img0"));
										// The description line joins source, reply count and time.
										// For example, source "A", replyNum 5 and time "1h" give
										// "A   5  评论  1h".
										item.setDescripe(object
												.getString("source")
												+ "   "
												+ object.getString("replyNum")
												+ "  评论  "
												+ object.getString("createCountTime"));
										list.add(item);
									} else {
										// converShowType 0, 1 and 2 pick the layouts with zero,
										// one and three images. Any other value adds no row.
										switch (object.getInt("converShowType")) {
										case 0:
											RecommandItem item = new RecommandItem();
											item.setLayoutIndex(0);
											item.setId(object.getString("id"));
											item.setTitle(object
													.getString("title"));
											item.setDescripe(object
													.getString("source")
													+ "   "
													+ object.getString("replyNum")
													+ "  评论  "
													+ object.getString("createCountTime"));
											list.add(item);
											break;
										case 1:
											RecommandItem item1 = new RecommandItem();
											item1.setLayoutIndex(1);
											item1.setId(object.getString("id"));
											item1.setTitle(object
													.getString("title"));
											item1.setImageUrl1(object
													.getString("img0"));
											item1.setDescripe(object
													.getString("source")
													+ "   "
													+ object.getString("replyNum")
													+ "  评论  "
													+ object.getString("createCountTime"));
											list.add(item1);
											break;
										case 2:
											RecommandItem item2 = new RecommandItem();
											item2.setLayoutIndex(2);
											item2.setId(object.getString("id"));
											item2.setTitle(object
													.getString("title"));
											item2.setImageUrl1(object
													.getString("img0"));
											item2.setImageUrl2(object
													.getString("img1"));
											item2.setImageUrl3(object
													.getString("img2"));
											item2.setDescripe(object
													.getString("source")
													+ "   "
													+ object.getString("replyNum")
													+ "  评论  "
													+ object.getString("createCountTime"));
											list.add(item2);
											break;
										}
									}
								}
								// The page number moves on only after a non-empty page, so page 1
								// followed by page 2 leaves START at 3.
								START++;
								recommandAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							mListView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A stale failure is dropped just like a stale success. Otherwise the
						// spinners are stopped and a network error toast is shown, with list left
						// as it was.
						if (page != START) {
							return;
						}
						isLoading = false;
						foot.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						dialog.dismiss();
						SystemUtil.showResult(context, "网络连接失败");
					}

				});
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back arrow in onClick.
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
		}
	}
}
