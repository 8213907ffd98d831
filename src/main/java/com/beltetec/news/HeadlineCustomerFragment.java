/*
 * Shows a paged news list for one label id, fetching pages from the server, adding pages when the
 * user scrolls to the bottom and starting over on pull-to-refresh. onCreateView wires the widgets
 * and listeners, then calls otherList for the first page. otherList sends START and COUNT with the
 * label and appends parsed items to the list that the adapter displays. START is the next page to
 * ask for, and contro lets only one scroll-triggered load start until a response returns. Tapping
 * an item or one of the three header buttons opens another activity, mostly passing the label id
 * along.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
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

@SuppressLint("ValidFragment")
public final class HeadlineCustomerFragment extends Fragment implements View.OnClickListener {
	private ListView mListView;
	private NestedScrollView mScrollView;
	private RecommandAdapter recommandAdapter;
	private List<RecommandItem> list = new ArrayList<RecommandItem>();
	/**
	 * Page number sent as pageModel.start: reset to 1 before a fresh load and raised by one after
	 * each non-empty page, so the second request carries 2.
	 */
	private int START = 1;
	/**
	 * Page size sent as pageModel.limit.
	 */
	private int COUNT = 10;
	private Handler mHandler = new Handler();
	private SwipeRefreshLayout refreshLayout;
	private TextView tv_head_men;
	private TextView tv_select_topic;
	private TextView tv_contribute;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * True when a scroll-triggered load may start; cleared when one is posted and set again in
	 * both response callbacks.
	 */
	private boolean contro = true;

	/**
	 * Label id given to the constructor; sent with every request and passed to the activities this
	 * fragment opens.
	 */
	private int id;

	public HeadlineCustomerFragment(int id) {
		super();
		this.id = id;
	}

	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_headline, null);
		initWidgets(v);
		tv_head_men.setOnClickListener(this);
		tv_select_topic.setOnClickListener(this);
		tv_contribute.setOnClickListener(this);

		refreshLayout
				.setColorSchemeResources(R.color.topcolor,
						android.R.color.holo_blue_light,
						android.R.color.holo_orange_light,
						android.R.color.holo_red_light);
		// 通过OnRefreshListener来设置下拉刷新的监听器
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					// 刷新数据
					@Override
					public void onRefresh() {
						foot_text.setText("正在加载");
						foot_bar.setVisibility(View.VISIBLE);
						// Restart at page 1 and empty the list before requesting, so the response
						// replaces the old items instead of adding to them; notifying first shows
						// the cleared list while loading.
						START = 1;
						list.clear();
						recommandAdapter.notifyDataSetChanged();
						otherList();
					}
				});

		mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX,
					int scrollY, int oldScrollX, int oldScrollY) {
				// 向下滚动
				if (oldScrollY - scrollY < 0) {
					// The bottom is reached when the content child is no taller than the viewport
					// height plus the scroll offset, e.g. content 2000, viewport 800 and scroll
					// 1200 gives 2000 <= 2000.
					if (mScrollView.getChildAt(0).getMeasuredHeight() <= v
							.getHeight() + v.getScrollY() && contro) {
	
						// Only an already filled list loads more this way. contro is cleared
						// before the 500 ms delayed call, so scroll events during the wait do not
						// post more loads.
						if (list.size() > 0) {
							foot.setVisibility(View.VISIBLE);
							contro = false;
							new Handler().postDelayed(new Runnable() {
								public void run() {
									otherList();
								}
							}, 500);
	
						}
	
					}
	
				}
			}
		});

		// Reset paging on each view creation, so a recreated view starts again from page 1 with an
		// empty list instead of adding to earlier items.
		START = 1;
		list.clear();
		// The adapter wraps the same list instance that otherList appends to, so
		// notifyDataSetChanged is enough to show new items.
		recommandAdapter = new RecommandAdapter(list, getActivity());
		mListView.setDivider(null);
		mListView.setSelector(R.drawable.list_select);
		RecommandItemFragment.setEmptyView(mListView, getActivity(), "暂无数据");
		mListView.setAdapter(recommandAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				RecommandItem item = (RecommandItem) recommandAdapter
						.getItem(position);
				Intent intent;
				// Layout index 3 is only given to items built from newsType 2 entries, and those
				// open the image activity; all others open the detail page.
				if (item.getLayoutIndex() == 3) {
					intent = new Intent(getActivity(),
							FocusImageActivity.class);
				} else {
					intent = new Intent(getActivity(),
							RecommandDetailActivity.class);
				}
				intent.putExtra("id", item.getId());
				intent.putExtra("labelId", id + "");
				startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.enter_from_right_to_defaut,
						R.anim.enter_from_right_to_left);
			}

		});
		otherList();
		return v;
	}

	private void initWidgets(View v) {
		mListView = (ListView) v.findViewById(R.id.head_list);

		mScrollView = (NestedScrollView) v.findViewById(R.id.my_scroll);
		tv_head_men = (TextView) v.findViewById(R.id.head_customer);
		tv_select_topic = (TextView) v.findViewById(R.id.head_select_topic);
		tv_contribute = (TextView) v.findViewById(R.id.head_contribute);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		foot = (LinearLayout) v.findViewById(R.id.foot_view);
		foot_text = (TextView) v.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) v.findViewById(R.id.bar);
	}

	// 获取其他数据
	private void otherList() {
		// The request carries the label, an upper-cased MD5 of ServerUrl.SIGN as the sign, and the
		// current page and size.
		RequestParams params = new RequestParams();
		params.put("labelId", id + "");
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.NEWS_OTHER, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure the spinner stops and scroll loading is allowed again; START is
				// unchanged, so the next attempt asks for the same page.
				refreshLayout.setRefreshing(false);
				contro = true;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());

				// A response can arrive after the fragment has left its activity; getActivity is
				// then null and the result is dropped.
				if (getActivity() == null)
					return;
				try {
					JSONObject json = new JSONObject(responseString);
					JSONArray jsonAr = json.getJSONArray("newsList");
					// An empty newsList means there are no more pages; the toast appears only when
					// items are already listed, so an empty first page just leaves the list empty.
					if (jsonAr.length() == 0) {
						if (list.size() > 0) {
							SystemUtil.showResult(getActivity(), "没有更多数据");
						}

					} else {
						for (int i = 0; i < jsonAr.length(); i++) {
							JSONObject object = jsonAr.getJSONObject(i);
							// converShowType picks the layout: 0 is text only, 1 adds img0, and 2
							// adds img0 to img2. Other values add no item here.
							switch (object.getInt("converShowType")) {
							case 0:
								RecommandItem item = new RecommandItem();
								item.setLayoutIndex(0);
								item.setId(object.getString("id"));
								item.setTitle(object.getString("title"));
								item.setDescripe(object.getString("source")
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
								item1.setTitle(object.getString("title"));
								item1.setImageUrl1(object.getString("img0"));
								item1.setDescripe(object.getString("source")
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
								item2.setTitle(object.getString("title"));
								item2.setImageUrl1(object.getString("img0"));
								item2.setImageUrl2(object.getString("img1"));
								item2.setImageUrl3(object.getString("img2"));
								item2.setDescripe(object.getString("source")
										+ "   "
										+ object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								list.add(item2);
								break;
							}
							// Checked apart from the switch, so an entry with newsType 2 adds a
							// layout-3 item on top of any item its show type produced.
							if (object.getInt("newsType") == 2) {
								RecommandItem item3 = new RecommandItem();
								item3.setLayoutIndex(3);
								item3.setId(object.getString("id"));
								item3.setTitle(object.getString("title"));
								item3.setImageUrl1(object.getString("img0"));
								item3.setDescripe(object.getString("source")
										+ "   "
										+ object.getString("replyNum")
										+ "  评论  "
										+ object.getString("createCountTime"));
								list.add(item3);
							}
						}
						// The page advances only after a non-empty page, so after an empty one the
						// next scroll asks for the same start again.
						START++;
						recommandAdapter.notifyDataSetChanged();
						
						foot.setVisibility(View.GONE);
					}

					// Reached for both empty and non-empty pages. A JSONException jumps past it,
					// so the spinner and contro stay as they were.
					refreshLayout.setRefreshing(false);
					contro = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The customer and topic buttons pass the label id as an int extra, while the item click
		// passes it as a string; contribute passes none.
		switch (v.getId()) {
		case R.id.head_customer:
			Intent intent = new Intent(getActivity(), HeadMenListActivity.class);
			intent.putExtra("labelId", id);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;
		case R.id.head_select_topic:
			intent = new Intent(getActivity(), SelectTopicActivity.class);
			intent.putExtra("labelId", id);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;
		case R.id.head_contribute:
			intent = new Intent(getActivity(), ContributeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(
					R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;

		default:
			break;
		}

	}

}
