/*
 * Shows the user's administered topics in a paged list with pull-to-refresh and load-more. getData
 * sends the page number START and the page size COUNT. The isRefresh flag, set true by the swipe
 * listener and false by the scroll listener, tells the response handler whether to replace the
 * shared list or append to it. Tapping a row opens the topic detail screen with that topic's id
 * and the isSet flag.
 */
package com.beltetec.my;

import android.content.Intent;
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

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.MyTopicDetailActivity;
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

public class AdministrationFragment extends Fragment{
	
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private AdministrationAdapter adapter;
	private List<AdItem> list = new ArrayList<AdItem>();
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * This is the 1-based page index sent as pageModel.start. It is reset to 1 on refresh and
	 * advanced only after a page that returned items.
	 */
	private int START = 1;		
	private int COUNT = 10;		
	/**
	 * Read inside the response callback to decide whether the list is cleared before the new page
	 * is added.
	 */
	private boolean isRefresh = true;
	private AdministrationFragment fragment;

	/**
	 * Creates a fragment on the first call made on this object and returns that same one on later
	 * calls.
	 */
	public AdministrationFragment getInstance(){
		if(fragment == null){
			fragment = new AdministrationFragment();
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Drops rows left from an earlier view so the new adapter starts empty.
		list.clear();
		View v = inflater.inflate(R.layout.fragment_adaministration, null);
		mListView = (ListView)v.findViewById(R.id.my_administration_list);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
		adapter = new AdministrationAdapter(list,getActivity());
		mListView.setSelector(R.drawable.list_select);
		RecommandItemFragment.setEmptyView(refreshLayout, mListView,
				getActivity(), "暂无数据");
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set.
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				START = 1;
				isRefresh = true;
				getData();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					// Load more only when scrolling stops at the footer. The footer is the last
					// item, so with 10 rows getCount is 11 and the last visible position must be
					// 10.
					if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
						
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at position getCount(), so clicks on it are ignored. For
				// example, with 10 items the footer is position 10.
				if(position != adapter.getCount()){
					Intent intent = new Intent(getActivity(),MyTopicDetailActivity.class);
					AdItem item = (AdItem) adapter.getItem(position);
					intent.putExtra("isSet", true);
					intent.putExtra("categoryId", item.getId());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
				}
			}
		
		});
		getData();
		return v;
	}
	
	/**
	 * 获取我的管理信息
	 */
	private void getData(){
		RequestParams params = new RequestParams();
		// The sign is the upper-cased MD5 of a fixed constant, so every request sends the same
		// value.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(getActivity()));
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.GET_MY_ADMIN_TOPIC, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					JSONArray array = jsonObject.getJSONArray("adminTopicList");
					// The list is cleared only once the response arrives, so the old rows stay
					// visible while a refresh is running.
					if (isRefresh) {
						list.clear();
					}
					// An empty page on a non-empty list means the end was reached. An empty first
					// page shows no message and leaves the empty view to display.
					if (array.length() == 0) {
						if (list.size() > 0) {
							SystemUtil.showResult(getActivity(), "没有更多数据");
						}
					} else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							AdItem item = new AdItem();
							item.setImageUrl(object.getString("thumb"));
							item.setDescribe(object.getString("followCount") + "人关注" +"    " 
									+ object.getString("topicCount") + "条帖子");
							item.setTitle(object.getString("name"));
							item.setId(object.getString("id"));
							list.add(item);
						}
						adapter.notifyDataSetChanged();
						// START advances only after a non-empty page, so repeated load-more at the
						// end keeps requesting the same page.
						START ++;
					}
					refreshLayout.setRefreshing(false);
					foot.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				SystemUtil.showResult(getActivity(), "网络连接失败");
			}
		});
	}
}
