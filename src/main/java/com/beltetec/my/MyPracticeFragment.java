/*
 * Loads pages of entries for the user id from SavaData from the GET_MY_PRACTICE endpoint and turns
 * each JSON entry into a TopicRecommendItem. The items go into a list shared with a
 * TopicDetailAdapter, shown in a ListView with a loading footer. START, isRefresh and isLoading
 * are shared by the swipe-to-refresh listener, the scroll listener and the reply handler: a
 * refresh asks for page 1 and replaces the list, while an idle stop at the list end asks for the
 * next page and appends it. A reply for a page that is no longer START is dropped, and tapping an
 * entry opens one of three activities picked by its join type and cover type.
 */
package com.beltetec.my;

import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.TopicDetailAdapter;
import com.beltetec.conversation.TopicRecommendItem;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPracticeFragment extends Fragment {
	private MyPracticeFragment fragment;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private TopicDetailAdapter adapter;
	/**
	 * Page number sent as pageModel.start, starting at 1; raised by one for each next page and set
	 * back to 1 by a refresh.
	 */
	private int START = 1;
	/**
	 * Page size sent as pageModel.limit.
	 */
	private int COUNT = 10;
	/**
	 * The same list object is handed to the adapter, so the reply handler changes rows by editing
	 * it and then calling notifyDataSetChanged.
	 */
	private List<TopicRecommendItem> list = new ArrayList<TopicRecommendItem>();
	private LinearLayout foot;
	private TextView foot_text;
	private RelativeLayout rl;
	private ProgressDialog dialog;
	private ProgressBar foot_bar;
	/**
	 * True makes the next accepted reply clear the list before adding its entries; false appends
	 * them. The first load starts true.
	 */
	private boolean isRefresh = true;
	/**
	 * True while a page request is out; a stop at the list end then asks for nothing more.
	 */
	private boolean isLoading = false;

	/**
	 * Returns the MyPracticeFragment held in this object's own field, creating it on the first
	 * call; the field is not static, so each object keeps its own.
	 */
	public MyPracticeFragment getInstance() {
		if (fragment == null) {
			fragment = new MyPracticeFragment();
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView can run again for the same fragment, so rows of an earlier view are dropped
		// before the new adapter is built over this list.
		list.clear();
		View view = inflater.inflate(R.layout.fragment_my_practice, null);
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("加载中...");
		// The dialog stays up until a reply comes back; success, parse error and failure each
		// dismiss it.
		dialog.show();
		mListView = (ListView) view.findViewById(R.id.my_practice_list);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		rl = (RelativeLayout) view.findViewById(R.id.main_background);
		adapter = new TopicDetailAdapter(list, getActivity(), rl);
		adapter.setmListView(mListView);
		adapter.setHeaderShow(false);
		mListView.setSelector(R.drawable.list_select);
		RecommandItemFragment.setEmptyView(refreshLayout, mListView,
				getActivity(), "暂无数据");
		mListView.setDivider(null);
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// Added before setAdapter, which older Android versions require for footer views. The
		// footer also counts in mListView.getCount(), which the scroll check uses.
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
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
						// Moving START back to 1 makes a reply to any later page still out fail
						// the page check in getData, so that reply is dropped.
						START = 1;
						isRefresh = true;
						getData();
					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					// The footer is shown at every idle stop; only a reply to a request hides it
					// again.
					foot.setVisibility(View.VISIBLE);
					// The list count includes the footer, so this is true when the footer row is
					// visible. An idle stop at the bottom requests the next page, unless a page
					// request is still out.
					if (!isLoading && mListView.getLastVisiblePosition() == mListView
							.getCount() - 1) {
						isRefresh = false;
						// START is raised before the request so the request carries the new
						// number: after page 1, a stop at the end asks for page 2.
						START++;
						getData();
					}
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
				// No header views are added, so the footer sits at position adapter.getCount(),
				// after the last item, and a tap on it is ignored: with 10 items the footer is
				// position 10.
				if (position != adapter.getCount()) {
					TopicRecommendItem item = (TopicRecommendItem) adapter
							.getItem(position);
					// Join type 3 entries open FocusImageActivity when their cover type is 3, else
					// RecommandDetailActivity; every other join type opens TopicTextActivity with
					// the topic fields.
					if (item.getJoinTpe()==3) {
						Intent intent;
						if (item.getLayoutId()==3) {
							intent = new Intent(getActivity(), FocusImageActivity.class);
						}else {
							intent = new Intent(getActivity(), RecommandDetailActivity.class);
						}
						intent.putExtra("id", item.getId());
						intent.putExtra("labelId", "0");
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.enter_from_right_to_defaut,
								R.anim.enter_from_right_to_left);
					}else {
						Intent intent = new Intent(getActivity(),
								TopicTextActivity.class);
						intent.putExtra("layoutId", item.getLayoutId());
						intent.putExtra("name", item.getTopic_name());
						intent.putExtra("imageUrl1", item.getImageUrl1());
						intent.putExtra("id", item.getId());
						intent.putExtra("categoryId", item.getCategoryId());
						intent.putExtra("categoryThumb", item.getTopicImage());
						if (item.getList()!=null) {
							// Images go as a count plus one extra per image: a list of 3 gives
							// count 3 and extras url0, url1 and url2.
							int count=item.getList().size();
							intent.putExtra("count",count);
							for (int i = 0; i < count; i++) {
								intent.putExtra("url"+i, item.getList().get(i));
							}
						}
						startActivity(intent);
						getActivity().overridePendingTransition(
								R.anim.enter_from_right_to_defaut,
								R.anim.enter_from_right_to_left);
					}
				}
				
			}
		});
		getData();
		return view;
	}

	private void getData() {
		// Set before the request and cleared by the reply handler of the same page, which keeps
		// the scroll listener from starting a second page request meanwhile.
		isLoading = true;
		// A reply to a page other than START, asked before a refresh, is dropped.
		final int page = START;
		RequestParams params = new RequestParams();
		// The sign is the upper-cased result of Md5.getMD5Str on ServerUrl.SIGN, the same for
		// every request; paging goes as START and COUNT.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(getActivity()));
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.GET_MY_PRACTICE, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(getRequestURI());
						if (page != START) {
							return;
						}
						// isLoading is cleared only by a reply that passes the page check, so a
						// dropped reply leaves it to the request still out.
						isLoading = false;
						JSONObject obj;
						// A missing key or wrong type in any entry throws JSONException. Entries
						// added before it stay in the list, and on a refresh the list was already
						// cleared; if joinList itself is missing, the list is left as it was.
						try {
							obj = new JSONObject(arg2);
							JSONArray array = obj.getJSONArray("joinList");
							if (isRefresh) {
								list.clear();
							}
							// An empty page shows the no-more-data notice only when rows already
							// exist; an empty first load shows none.
							if (array.length() == 0) {
								if (list.size() > 0) {
									SystemUtil.showResult(getActivity(),
											"没有更多数据");
								}
							} else {
								for (int i = 0; i < array.length(); i++) {
									obj = array.getJSONObject(i);
									// joinType 1 builds a topic row whose coverType picks layout
									// index 0, 1 or 2. Types 2 and 3 build comment rows with
									// layout index 3, or 4 when parentReply has an entry. Any
									// other join type is skipped.
									switch (obj.getInt("joinType")) {
									case 1:
										// coverType 0 keeps text only, 1 keeps the first image as
										// imageUrl1, and 2 keeps every image in the item's list;
										// any other value adds no item.
										switch (obj.getInt("coverType")) {
										case 0:
											TopicRecommendItem item = new TopicRecommendItem();
											item.setLayoutIndex(0);
											item.setUser(obj
													.getString("userName"));
											item.setTime(obj
													.getString("createTime"));
											item.setShare_num(obj
													.getString("sharingCount"));
											item.setReply_num(obj
													.getString("replyCount"));
											item.setZam_num(obj
													.getString("likeCount"));
											// The category name is wrapped in hash signs: a
											// category "Art" becomes "#Art#".
											item.setTopic_name("#"
													+ obj.getString("categoryName")
													+ "#");
											item.setContent(obj
													.getString("content"));
											item.setJoinTpe(obj.getInt("joinType"));
											item.setId(obj.getString("baseId"));
											item.setCategoryId(obj.getString("categoryId"));
											item.setTopicImage(obj.getString("categoryThumb"));
											item.setIslike(obj.getInt("isLike"));
											item.setLayoutId(obj.getInt("coverType"));
											item.setAvatarUrl(obj.getString("userImg"));
											list.add(item);
											break;
										case 1:
											TopicRecommendItem item1 = new TopicRecommendItem();
											item1.setLayoutIndex(1);
											item1.setUser(obj
													.getString("userName"));
											item1.setTime(obj
													.getString("createTime"));
											item1.setShare_num(obj
													.getString("sharingCount"));
											item1.setReply_num(obj
													.getString("replyCount"));
											item1.setZam_num(obj
													.getString("likeCount"));
											item1.setTopic_name("#"
													+ obj.getString("categoryName")
													+ "#");
											item1.setContent(obj
													.getString("content"));
											item1.setJoinTpe(obj.getInt("joinType"));
											JSONArray jsonArray = obj.getJSONArray("imgList");
											// Only the first image is kept, when there is one.
											if (jsonArray.length() != 0) {
												item1.setImageUrl1(jsonArray.getJSONObject(0).getString("imgSrc"));
											}
											item1.setId(obj.getString("baseId"));
											item1.setCategoryId(obj.getString("categoryId"));
											item1.setTopicImage(obj.getString("categoryThumb"));
											item1.setLayoutId(obj.getInt("coverType"));
											item1.setIslike(obj.getInt("isLike"));
											item1.setAvatarUrl(obj.getString("userImg"));
											list.add(item1);
											break;
										case 2:
											TopicRecommendItem item2 = new TopicRecommendItem();
											item2.setLayoutIndex(2);
											item2.setUser(obj
													.getString("userName"));
											item2.setTime(obj
													.getString("createTime"));
											item2.setShare_num(obj
													.getString("sharingCount"));
											item2.setReply_num(obj
													.getString("replyCount"));
											item2.setZam_num(obj
													.getString("likeCount"));
											item2.setTopic_name("#"
													+ obj.getString("categoryName")
													+ "#");
											item2.setContent(obj
													.getString("content"));
											JSONArray array2 = obj.getJSONArray("imgList");
											List<String> listStrings=new ArrayList<String>();
											for (int j = 0; j < array2.length(); j++) {
												JSONObject obj2=array2.getJSONObject(j);
												String string = obj2.getString("imgSrc");
												listStrings.add(string);
											}
											item2.setList(listStrings);
											item2.setJoinTpe(obj.getInt("joinType"));
											item2.setId(obj.getString("baseId"));
											item2.setCategoryId(obj.getString("categoryId"));
											item2.setTopicImage(obj.getString("categoryThumb"));
											item2.setIslike(obj.getInt("isLike"));
											item2.setLayoutId(obj.getInt("coverType"));
											item2.setAvatarUrl(obj.getString("userImg"));
											list.add(item2);
											break;
										}
										break;
									case 2:
										TopicRecommendItem item3 = new TopicRecommendItem();
										item3.setAvatarUrl(obj.getString("userImg"));
										item3.setContent(obj.getString("content"));
										item3.setZam_num(obj.getString("likeCount"));
										// Title and topic name both get the hash-wrapped form of
										// the category name.
										item3.setTitle("#" + obj.getString("categoryName") + "#");
										item3.setTopic_name("#" + obj.getString("categoryName") + "#");
										item3.setTime(obj.getString("createTime"));
										item3.setName(obj.getString("userName"));
										item3.setTopic(obj.getString("baseContent"));
										JSONArray array3 = obj.getJSONArray("imgList");
										List<String> listStrings3=new ArrayList<String>();
										for (int j = 0; j < array3.length(); j++) {
											JSONObject obj2=array3.getJSONObject(j);
											String string = obj2.getString("imgSrc");
											listStrings3.add(string);
										}
										// The first image is also kept alone as imageUrl, beside
										// the full list.
										if (array3.length()!=0) {
											item3.setImageUrl((array3.getJSONObject(0)).getString("imgSrc"));
										}
										item3.setList(listStrings3);
										JSONArray jsonArray=obj.getJSONArray("parentReply");
										// Only the first parent reply is read; its presence
										// switches the layout index from 3 to 4.
										if (jsonArray.length()!=0) {
											JSONObject obJ=jsonArray.getJSONObject(0);
											item3.setMyName(obJ.getString("toUserName"));
											item3.setParentName(obJ.getString("userName"));
											item3.setParetnContent(obJ.getString("content"));
											item3.setLayoutIndex(4);
										}else {
											item3.setLayoutIndex(3);
										}
										item3.setJoinTpe(obj.getInt("joinType"));
										item3.setId(obj.getString("baseId"));
										item3.setCategoryId(obj.getString("categoryId"));
										item3.setTopicImage(obj.getString("categoryThumb"));
										item3.setLayoutId(obj.getInt("coverType"));
										list.add(item3);
										break;
									case 3:
										TopicRecommendItem item4 = new TopicRecommendItem();
										item4.setAvatarUrl(obj.getString("userImg"));
										// Join type 3 takes its image from thumb and its topic
										// text from title instead of imgList and baseContent, and
										// sets no category fields.
										item4.setImageUrl(obj.getString("thumb"));
										item4.setContent(obj.getString("content"));
										item4.setZam_num(obj.getString("likeCount"));
										item4.setTime(obj.getString("createTime"));
										item4.setName(obj.getString("userName"));
										item4.setTopic(obj.getString("title"));
										JSONArray array4=obj.getJSONArray("parentReply");
										if (array4.length()!=0) {
											JSONObject obJ=array4.getJSONObject(0);
											item4.setMyName(obJ.getString("toUserName"));
											item4.setParentName(obJ.getString("userName"));
											item4.setParetnContent(obJ.getString("content"));
											item4.setLayoutIndex(4);
										}else {
											item4.setLayoutIndex(3);
										}
										
										item4.setJoinTpe(obj.getInt("joinType"));
										item4.setLayoutId(obj.getInt("coverType"));
										item4.setId(obj.getString("baseId"));
										list.add(item4);
										break;
									}
								}
							}
							// Reached when the whole page parsed. After a JSONException, the catch
							// below resets the footer, refresh spinner and dialog the same way.
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
							mListView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
							foot.setVisibility(View.GONE);
							refreshLayout.setRefreshing(false);
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// The current list is kept as it is. A next page that failed gives its
						// number back, so the next stop at the bottom asks for it again.
						if (page != START) {
							return;
						}
						isLoading = false;
						// With page 3 failing, START goes from 3 to 2 and the next stop at the end
						// raises it to 3 again; a failed refresh keeps START at 1.
						if (!isRefresh) {
							START--;
						}
						foot.setVisibility(View.GONE);
						refreshLayout.setRefreshing(false);
						dialog.dismiss();
						// Shown for every failure that passes the page check, whether a refresh or
						// a next page.
						SystemUtil.showResult(getActivity(), "网络连接失败");
					}
				});
	}

}
