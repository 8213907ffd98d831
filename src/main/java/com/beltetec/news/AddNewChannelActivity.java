/*
 * Lets the user browse channels grouped by category and subscribe to or unsubscribe from each one.
 * On creation it requests the category list, picks the first category's id, and then requests the
 * first page of channels for it. Picking another category, pulling to refresh, or scrolling the
 * footer into view all request pages through the same getChannelData call. That call shares the
 * START page counter, the isRefresh flag and the selected id with those listeners. Each row's
 * subscribe and cancel buttons call back into the sub and cancle inner classes, which post to the
 * server and then update the item and its visible row in place.
 */
package com.beltetec.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.main.SearchChannelActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewChannelActivity extends Activity {
	private ListView typeListView;
	private ListView channelListView;
	private ChannelTypeAdapter typeAdapter;
	private ChannelListAdapter listAdapter;
	/**
	 * Backing list for listAdapter: request callbacks change it and then notify the adapter, and
	 * the subscription callbacks replace entries by adapter position.
	 */
	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();
	/**
	 * Filled once by channelType from the categoryLabel array and shown by typeAdapter.
	 */
	private List<RecommandItem> typeList = new ArrayList<RecommandItem>();
	private int[] current = new int[1000];
	private SwipeRefreshLayout refreshLayout;
	/**
	 * START is the 1-based page number sent as pageModel.start; it is reset to 1 on refresh or
	 * category change and advances only after a non-empty page arrives, while COUNT is the page
	 * size sent as pageModel.limit.
	 */
	private int START = 1, COUNT = 10;
	/**
	 * When true, the next non-empty page replaces channelList; when false, it is appended.
	 */
	private boolean isRefresh = true;
	private ImageView iv_search;
	private Context context;
	private ProgressDialog dialog;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * Category sent as categoryId; set from the first category once categories load, then from
	 * each category click.
	 */
	private String id;
	private ImageView back;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_new_channel);
		context = this;
		// Shown until the first channel page or a request failure arrives; the request callbacks
		// dismiss it.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		iv_search = (ImageView) findViewById(R.id.sub_add_channel);
		typeListView = (ListView) findViewById(R.id.channel_type_list);
		channelListView = (ListView) findViewById(R.id.channel_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back=(ImageView)findViewById(R.id.back);
		typeAdapter = new ChannelTypeAdapter(typeList, context);
		listAdapter = new ChannelListAdapter(channelList,
				context,
				 new sub(),new cancle());
		// 去掉分割线
		typeListView.setDivider(null);
		channelListView.setDivider(null);

		typeListView.setAdapter(typeAdapter);
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter and sits just after the last channel, so
		// channelListView.getCount() is one more than listAdapter.getCount().
		channelListView.addFooterView(footView);
		channelListView.setAdapter(listAdapter);
		// 下拉刷新设置
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);
						// Replace mode at page 1, so the refreshed first page replaces the current
						// list instead of being added to it.
						isRefresh = true;
						START = 1;
						getChannelData();
					}
				});

		channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// This is true when the footer is on screen after scrolling stops; for
					// example, with 10 channels the ListView count is 11 and the footer is at
					// position 10.
					if (channelListView.getLastVisiblePosition() == channelListView
							.getCount() - 1) {
						// 加载更多
						isRefresh = false;
						getChannelData();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {
				// A new category starts again at page 1, and channelList is cleared here so only
				// this category's channels appear; isRefresh keeps whatever value it had.
				START = 1;
				typeAdapter.setSelection(position);
				typeAdapter.notifyDataSetChanged();
				channelList.clear();
				listAdapter.notifyDataSetChanged();
				RecommandItem recommandItem = typeAdapter.getItem(position);
				id = recommandItem.getId();
				getChannelData();

			}
		});

		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long l) {

				// The footer's position equals the adapter count, so clicks on it are skipped;
				// with 10 channels, positions 0 to 9 open details and 10 does nothing.
				if (position!=listAdapter.getCount()){

				ChannelItem channelItem=(ChannelItem)listAdapter.getItem(position);
				Intent detailIntent=new Intent(AddNewChannelActivity.this, ChannelDetailActicity.class);
				detailIntent.putExtra("id",channelItem.getId());
				detailIntent.putExtra("title",channelItem.getChannelName());
				detailIntent.putExtra("count",channelItem.getDingyueNum());
				detailIntent.putExtra("isSub",channelItem.isSub());
				detailIntent.putExtra("logoUrl",channelItem.getImageUrl());
				startActivity(detailIntent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

				}


			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});

		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchChannelActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});

		RecommandItemFragment.setEmptyView(channelListView, context, "暂无数据");
		// Starts the load chain: categories first, then the first channel page from inside the
		// category success callback.
		channelType();

	}

	/**
	 * 频道分类
	 */
	private void channelType() {
		RequestParams params = new RequestParams();
		// Every request in this class sends the uppercased MD5 of ServerUrl.SIGN as the sign
		// parameter.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.CHANNEL_TYPE,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {

				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(s);

					JSONArray array = object.getJSONArray("categoryLabel");
					for (int j = 0; j < array.length(); j++) {
						JSONObject dataObject = array.getJSONObject(j);
						RecommandItem recommandItem = new RecommandItem();
						recommandItem.setTitle(dataObject.getString("attrValue"));
						recommandItem.setId(dataObject.getString("id"));
						typeList.add(recommandItem);
					}
					// The first category becomes the selected one, and its channel page is
					// requested before the category list redraws.
					id = typeList.get(0).getId();
					getChannelData();
					typeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * 获取频道列表
	 */
	private void getChannelData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId",id);
		params.put("userId", SavaData.getId(context));
		params.put("labelName", "");
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.CHANNEL_RECOMMEND_LIST,params,new TextHttpResponseHandler() {
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// A failure stops both the dialog and the pull-to-refresh spinner but leaves
				// channelList and START as they were, so the next attempt asks for the same page.
				dialog.dismiss();
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(int i, Header[] headers, String s) {

				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(s);
					JSONArray array = object.getJSONArray("newsLabelList");
					// An empty array marks the end of the list: channelList and START are
					// untouched and the footer shows the no-more text with its spinner hidden.
					if (array.length() != 0) {
						if (isRefresh)
							channelList.clear();
						for (int j = 0; j < array.length(); j++) {
							JSONObject dataObject = array.getJSONObject(j);
							ChannelItem itemModel = new ChannelItem();
							itemModel.setId(dataObject.getInt("id"));
							itemModel.setChannelName(dataObject
									.getString("labelName"));
							itemModel.setDingyueNum(dataObject
									.getString("subscribeCount") + "人订阅");
							itemModel.setImageUrl(dataObject
									.getString("labelImg"));
							itemModel.setJudgment(false);
							// Only isSubscribe equal to 1 marks the channel as subscribed; any
							// other value means not subscribed.
							if (dataObject.getInt("isSubscribe") == 1) {
								itemModel.setSub(true);
							} else {
								itemModel.setSub(false);
							}
							channelList.add(itemModel);
						}
						// Advanced only after a non-empty page; for example, after page 1 loads,
						// the next scroll to the footer asks for page 2.
						START++;
						// The footer stays hidden until the next scroll stop makes it visible
						// again.
						foot.setVisibility(View.GONE);
						listAdapter.notifyDataSetChanged();
					} else {
						foot_text.setText("暂无更多");
						foot_bar.setVisibility(View.GONE);
					}
					dialog.dismiss();
					refreshLayout.setRefreshing(false);
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}

		});
	}



	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	/**
	 * 订阅
	 */
	private class sub implements ChannelListAdapter.SubChannel {
		@Override
		public void subscript(final int position) {
			// Converts the adapter position into an index among the attached child views, because
			// getChildAt covers only rows currently on screen.
			View view = channelListView.getChildAt(position - channelListView.getFirstVisiblePosition());
			final TextView subTextView = (TextView) view.findViewById(R.id.channel_add);
			final TextView cancleTextView = (TextView) view.findViewById(R.id.cancel_subcribe);
			final ChannelItem item = (ChannelItem) listAdapter.getItem(position);
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("flag", "add");
			params.put("userId", SavaData.getId(context));
			// The channel's numeric id is sent as a string.
			params.put("labelId",item.getId()+"");
			// Subscribe and unsubscribe post to the same endpoint and differ only in flag, add or
			// del.
			Loopj.post(ServerUrl.ADD_CHANNEL, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					System.out.println(responseString);

					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if (jsonObject.getBoolean("success")) {
							Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
							// The model is updated so that later redraws of this row show the new
							// state, and the captured row's two buttons are swapped directly
							// without notifying the adapter.
							item.setSub(true);
							channelList.set(position, item);
							subTextView.setVisibility(View.INVISIBLE);
							cancleTextView.setVisibility(View.VISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 取消订阅
	 */
	private class cancle implements ChannelListAdapter.CancleChannel {
		@Override
		public void cancle(final int position) {
			// Mirrors subscript: same row lookup and endpoint, but with flag del, and on success
			// it marks the item unsubscribed and shows the subscribe button again.
			View view = channelListView.getChildAt(position - channelListView.getFirstVisiblePosition());
			final TextView subTextView = (TextView) view.findViewById(R.id.channel_add);
			final TextView cancleTextView = (TextView) view.findViewById(R.id.cancel_subcribe);
			final ChannelItem item = (ChannelItem) listAdapter.getItem(position);
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("flag", "del");
			params.put("userId", SavaData.getId(context));
			params.put("labelId",item.getId()+"");
			Loopj.post(ServerUrl.ADD_CHANNEL, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					System.out.println(responseString);

					try {
						JSONObject jsonObject = new JSONObject(responseString);
						if (jsonObject.getBoolean("success")) {
							Toast.makeText(context, "已取消订阅", Toast.LENGTH_SHORT).show();
							item.setSub(false);
							channelList.set(position, item);
							subTextView.setVisibility(View.VISIBLE);
							cancleTextView.setVisibility(View.INVISIBLE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
