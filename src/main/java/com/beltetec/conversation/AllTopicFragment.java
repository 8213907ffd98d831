/*
 * Shows channel categories in a left list and a paged, swipe-refreshable list of the chosen
 * category's channels, with follow and unfollow buttons. onCreateView builds both lists, and
 * getData then loads the categories, picks the first one and requests its first channel page.
 * Category clicks, pull-to-refresh and scrolling to the bottom all go through getChannelData. They
 * share START (the next page), isRefresh (whether a reply replaces or extends channelList) and
 * isLoading. The inner classes sub and cancle receive button taps from AllTopicAdapter, post the
 * change, then restyle the tapped row in place.
 */
package com.beltetec.conversation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.ChannelItem;
import com.beltetec.news.ChannelTypeAdapter;
import com.beltetec.news.RecommandItem;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.HttpUtil;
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
 * 全部频道
 * 
 */
public class AllTopicFragment extends Fragment {
	private ListView typeListView, channelListView;
	private AllTopicAdapter listAdapter;
	private ChannelTypeAdapter typeAdapter;
	private List<ChannelItem> channelList = new ArrayList<>();
	private List<RecommandItem> typeList = new ArrayList<>();
	private String categoryId;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * START is a 1-based page number sent as pageModel.start, and COUNT is the page size. With
	 * COUNT 10, the third request asks for start=3, limit=10.
	 */
	private int START = 1, COUNT = 10;
	/**
	 * When true, the next non-empty reply clears channelList before adding rows, so a
	 * pull-to-refresh replaces rows instead of duplicating them. A bottom scroll sets it false so
	 * the reply appends.
	 */
	private boolean isRefresh = true;
	/**
	 * True while a channel page is on its way. Reaching the bottom asks for no page then, so the
	 * same page is not requested and appended twice.
	 */
	private boolean isLoading = false;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private HttpUtil httpUtil;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_all_topic, null);
		typeListView = (ListView) v.findViewById(R.id.channel_type_list);
		channelListView = (ListView) v.findViewById(R.id.channel_list);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		typeAdapter = new ChannelTypeAdapter(typeList, getActivity());
		listAdapter = new AllTopicAdapter(channelList, getActivity(),
				new sub(), new cancle());
		typeListView.setDivider(null);
		channelListView.setDivider(null);
		RecommandItemFragment.setEmptyView(channelListView, getActivity(),
				"暂无数据");
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer becomes the last row of channelListView, one past the channel items; the
		// click and scroll checks below rely on that position.
		channelListView.addFooterView(footView);

		typeListView.setAdapter(typeAdapter);
		channelListView.setAdapter(listAdapter);

		
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A new category restarts paging at page 1 and empties the list at once, so the
				// old category's rows vanish before the new page arrives.
				START = 1;
				RecommandItem item = (RecommandItem) typeAdapter
						.getItem(arg2);
				typeAdapter.setSelection(arg2);
				typeAdapter.notifyDataSetChanged();
				channelList.clear();
				listAdapter.notifyDataSetChanged();
				categoryId = item.getId();
				getChannelData();
			}
		});
		
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions count the footer: with 10 channels the footer is position 10,
				// which equals the adapter's getCount(), so it is skipped.
				if (arg2 != listAdapter.getCount()) {// 对应footView的位置
					ChannelItem item = (ChannelItem) listAdapter.getItem(arg2);
					Intent intent = new Intent(getActivity(),
							MyTopicDetailActivity.class);
					intent.putExtra("categoryId", item.getId() + "");
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.enter_from_right_to_defaut,
							R.anim.enter_from_right_to_left);
				}
			}
		});
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Puts the footer back into its loading state and restarts at page 1. isRefresh
				// true makes the reply replace the list.
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				START = 1;
				isRefresh = true;
				getChannelData();
			}
		});
		channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				switch (arg1) {
				case SCROLL_STATE_IDLE:
					// channelListView.getCount() includes the footer, so the check holds when the
					// footer is the last visible row. For example, 10 channels give a count of 11
					// and a last visible position of 10.
					foot.setVisibility(View.VISIBLE);
					// 数据到底了
					if (!isLoading && channelListView.getLastVisiblePosition() == channelListView
							.getCount() - 1) {
						// Loading more must append, so isRefresh is cleared; START already holds
						// the next page.
						isRefresh = false;
						getChannelData();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});
		getData();
		return v;
	}

	private void getData() {
		RequestParams params = new RequestParams();
		// Each request signs with the upper-case MD5 of ServerUrl.SIGN and sends the saved user
		// id. getParams repeats these fields and adds the category and page.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// Unlike getParams, this request sends categoryId 0 and no page fields; its categoryList
		// reply fills the left column.
		params.put("categoryId", "0");
		params.put("name", "");
		params.put("userId", SavaData.getId(getActivity()));
		Loopj.get(ServerUrl.GET_TOPIC_CLASSIFICATION, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {

					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(getRequestURI());
						// A reply can arrive after the fragment is detached; without an activity,
						// the adapters and resources cannot be used, so the reply is dropped.
						if (getActivity() == null)// 已离开界面
							return;
						try {
							JSONArray array = new JSONObject(arg2)
									.getJSONArray("categoryList");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								RecommandItem item = new RecommandItem();
								item.setTitle(object.getString("name"));
								item.setId(object.getString("id"));
								typeList.add(item);
							}
							// The first category becomes the current one only when at least one
							// came back; the channel load follows either way.
							if(typeList.size() != 0)
								categoryId = typeList.get(0).getId();
							getChannelData();
							typeAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", categoryId);
		params.put("name", "");
		params.put("userId", SavaData.getId(getActivity()));
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		return params;
	}

	private void getChannelData() {
		// isLoading is set before the request and cleared first thing in both handlers, even when
		// the fragment is gone. This way a failed or late reply does not block further pages.
		isLoading = true;
		Loopj.get(ServerUrl.GET_TOPIC_CLASSIFICATION, getParams(),
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						isLoading = false;
						if (getActivity() == null)// 已离开界面
							return;
						foot.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						SystemUtil.showResult(getActivity(), "网络连接失败");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(getRequestURI());
						System.out.println(arg2);
						isLoading = false;
						if (getActivity() == null)// 已离开界面
							return;
						try {
							JSONArray array = new JSONObject(arg2)
									.getJSONArray("categoryList");
							// An empty page leaves channelList and START unchanged. If rows are
							// already shown, it means the end was reached and a message says so;
							// otherwise the list's empty view stays.
							if (array.length() != 0) {
								if (isRefresh) {
									channelList.clear();
								}
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									ChannelItem channelItem = new ChannelItem();
									channelItem.setChannelName(object
											.getString("name"));
									channelItem.setDingyueNum(object
											.getString("followCount") + "人关注"
											+ "   "
											+ object.getString("topicCount")
											+ "条帖子");
									channelItem.setImageUrl(object
											.getString("thumb"));
									channelItem.setId(object.getInt("id"));
									// isAttention arrives as an int: 1 marks a followed channel,
									// and any other value marks an unfollowed one.
									if (object.getInt("isAttention") == 1) {// 已关注
										channelItem.setAttention(true);
									} else {
										channelItem.setAttention(false);
									}
									channelList.add(channelItem);
								}
								// START advances only after a page with rows. The next bottom
								// scroll asks for the following page, while an empty reply leaves
								// the same page to be asked for again.
								START++;
								listAdapter.notifyDataSetChanged();
							} else {
								if (channelList.size() > 0) {// 已经有数据,说明没有更多数据
									SystemUtil
											.showResult(getActivity(), "没有更多数据");
								}
							}
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Handles a follow tap. It posts the channel id and user id to TOPIC_ATTENTION. On success it
	 * restyles the tapped row and sets the item's flag, so later binds and taps treat the channel
	 * as followed. If the success field is false, it shows the server's message.
	 */
	private class sub implements AllTopicAdapter.SubChannel {

		@Override
		public void subscript(final int position) {
			final ChannelItem item = (ChannelItem) listAdapter.getItem(position);
			// getChildAt indexes only the rows on screen, so the adapter position is shifted by
			// the first visible one. For example, position 12 with row 9 at the top is child 3.
			View v = channelListView.getChildAt(position
					- channelListView.getFirstVisiblePosition());
			final TextView subTextView = (TextView) v
					.findViewById(R.id.channel_add);
			final TextView cancelTextView = (TextView) v
					.findViewById(R.id.cancel_subcribe);
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("categoryId", item.getId() + "");
			params.put("userId", SavaData.getId(getActivity()));

			Loopj.post(ServerUrl.TOPIC_ATTENTION, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							if (getActivity() == null)// 已离开界面
								return;
							try {
								JSONObject jsonObject = new JSONObject(arg2);
								if (jsonObject.getBoolean("success")) {
									Toast.makeText(getActivity(), "关注成功",
											Toast.LENGTH_SHORT).show();
									subTextView.setText("取消关注");
									subTextView.setTextColor(
											Color.parseColor("#a5a5a5"));
									subTextView.setBackground(getActivity().getResources().getDrawable(R.drawable.cancle_frame));
									item.setAttention(true);

								} else {
									Toast.makeText(
											getActivity(),
											jsonObject.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {

						}
					});
		}

	}

	/**
	 * Handles an unfollow tap like sub, posting the same fields to the same TOPIC_ATTENTION
	 * endpoint. On success it sets the flag false and restores the follow styling.
	 */
	private class cancle implements AllTopicAdapter.CancleChannel {

		@Override
		public void cancle(int position) {
			final ChannelItem item = (ChannelItem) listAdapter.getItem(position);

			View v = channelListView.getChildAt(position
					- channelListView.getFirstVisiblePosition());
			final TextView subTextView = (TextView) v
					.findViewById(R.id.channel_add);
			final TextView cancelTextView = (TextView) v
					.findViewById(R.id.cancel_subcribe);
			RequestParams params = new RequestParams();
			params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
			params.put("categoryId", item.getId() + "");
			params.put("userId", SavaData.getId(getActivity()));

			Loopj.post(ServerUrl.TOPIC_ATTENTION, params,
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								String arg2) {
							System.out.println(getRequestURI());
							if (getActivity() == null)// 已离开界面
								return;
							try {
								JSONObject jsonObject = new JSONObject(arg2);
								if (jsonObject.getBoolean("success")) {

									Toast.makeText(getActivity(), "取消关注成功",
											Toast.LENGTH_SHORT).show();
									// Clearing the flag sends the next tap on this row to
									// subscript, and makes a later bind of the item show the
									// follow style.
									item.setAttention(false);
									subTextView.setText("关注");
									subTextView.setTextColor(getActivity()
											.getResources().getColor(
													R.color.topcolor));
									subTextView
											.setBackground(getActivity().getResources().getDrawable(R.drawable.attention_frame));

								} else {
									Toast.makeText(
											getActivity(),
											jsonObject.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {

						}
					});
		}

	}

}
