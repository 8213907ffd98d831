/*
 * Shows the user's subscribed channels in a three-column grid, with a paged list of recommended
 * channels below it, all inside a nested scroll view with pull-to-refresh. label() fills the
 * grid's list from the label endpoint, and channelData() appends pages of recommendations to
 * channel_list. changeLabel() posts the grid's order and scores, then clears and reloads both
 * lists. The flag field switches between browse mode, where taps open a channel's detail screen,
 * and edit mode, where taps move a grid channel into the list and list rows move into the grid.
 * isSort records unsaved grid changes, and isSuccess goes back to the caller in the result intent.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.customeview.FullyGridLayoutManager;
import com.beltetec.main.SearchChannelActivity;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.ScaleInAnimator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionChannelActivity extends Activity implements View.OnClickListener {
	private RecyclerView gridView;
	private ListView listView;
	private ChannelRecyclerAdapter recyclerAdapter;
	private ChannelListAdapter listAdapter;
	private ProgressDialog dialog;
	private TextView tv_edit;
	private Context context;
	/**
	 * Subscribed labels in grid order. This same list object is handed to ChannelRecyclerAdapter
	 * and is read by grid position in the click handlers and in changeLabel.
	 */
	private List<LabelItem> list = new ArrayList<LabelItem>();
	/**
	 * True in browse mode and false in edit mode; onResume reloads the grid only while it is true.
	 */
	private boolean flag = true;
	private ImageView back;
	private TextView tv_add_new;
	/**
	 * Recommended channels backing listAdapter; it grows by one page per successful channelData
	 * call.
	 */
	private List<ChannelItem> channel_list = new ArrayList<ChannelItem>();
	private TextView search;
	/**
	 * Set when the label count differs from the saved count, or after a sort is posted
	 * successfully; returned to the caller on leaving.
	 */
	private boolean isSuccess = false;
	private SwipeRefreshLayout refreshLayout;
	private NestedScrollView mScrollView;
	private LinearLayout foot;// 底部布局
	private TextView foot_text;
	private ProgressBar foot_bar;
	/**
	 * Next page number for channelData. It starts at 1, rises after each non-empty page, and goes
	 * back to 1 after a successful sort.
	 */
	private int START = 1;
	private int COUNT = 10;
	/**
	 * Guards the scroll trigger so only one page load is pending. It is cleared when a load is
	 * scheduled and set again by both channelData callbacks.
	 */
	private boolean contro = true;
	private ItemTouchHelper mItemTouchHelper;
	/**
	 * True once the grid has been changed in edit mode, so leaving edit mode posts the new order.
	 */
	private boolean isSort = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sub_channel);
		context = this;
		// The dialog is dismissed only in channelData's callbacks, so it stays up until the first
		// recommendation page answers.
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		initWidgets();
		back.setOnClickListener(this);
		tv_add_new.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		search.setOnClickListener(this);
		recyclerAdapter = new ChannelRecyclerAdapter(list, context);
		gridView.setLayoutManager(new FullyGridLayoutManager(context, 3));
		
		// Drag handling wraps the same adapter, so dragged items reorder the grid's data.
		ItemTouchHelper.Callback callback = new MyTouchHelperCallback(recyclerAdapter);
		mItemTouchHelper = new ItemTouchHelper(callback);
		mItemTouchHelper.attachToRecyclerView(gridView);
		
		gridView.setItemAnimator(new ScaleInAnimator());
		gridView.setAdapter(recyclerAdapter);
		
		recyclerAdapter.setOnItemLongClickListener(new ChannelRecyclerAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, int position) {
				// Positions 0 and 1 are fixed; long-pressing them does nothing. Any other long
				// press enters edit mode and marks the grid as changed at once.
				if(position!=0&&position!=1){
					isSort = true;
					recyclerAdapter.showClose();
					tv_edit.setText("完成");
					recyclerAdapter.setOnItemClickLitener(new OnItemClick1());
					flag = false;
					// Stops the scroll view from taking over the touch stream, so a drag that
					// starts on the long-pressed item can continue.
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}
			}
		});
		
		recyclerAdapter.setOnItemClickLitener(new MyOnItemClick1());

		listAdapter = new ChannelListAdapter(channel_list, context, new ChannelListAdapter.ListRemove() {
			@Override
			public void removeItem(int position) {
				// Subscribing needs a stored user id; without one the login screen opens and the
				// row stays in the list.
				if (SavaData.getId(context) != null) {
					LabelItem item = new LabelItem();
					item.setName(channel_list.get(position).getChannelName());
					item.setId(channel_list.get(position).getId() + "");
					item.setScore(channel_list.get(position).getScore());
					item.setChannelImage(channel_list.get(position).getImageUrl());
					item.setSubscribeCount(channel_list.get(position).getDingyueNum());
					// position is the row's index in the recommended list, not a grid position: the
					// grid adds the channel after its own, so the two fixed channels stay first.
					recyclerAdapter.insertItem(item,position);
					// The row is removed only after the LabelItem has been built from
					// channel_list.get(position), because removing it first would shift the index
					// to the next row.
					channel_list.remove(position);
					listAdapter.notifyDataSetChanged();
					// Adding a channel puts the grid in edit mode and marks it sorted, so the
					// change is posted when the user taps the finish button.
					recyclerAdapter.showClose();
					tv_edit.setText("完成");
					recyclerAdapter.setOnItemClickLitener(new OnItemClick1());
					flag = false;
					isSort = true;
				}else{
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
				}
			}
		});
		listView.setDivider(null);
		listView.setSelector(R.drawable.list_select);
		listView.setAdapter(listAdapter);
		// Only the recommendations load here; the grid loads in onResume, which runs next while
		// flag is still true.
		channelData();
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh first posts the current grid order. The spinner stops in changeLabel's
				// failure paths or in the channelData call made after a successful post.
				changeLabel();
			}
		});
		mScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Reacts only to downward scrolling, where scrollY grows: old 300 and new 350 give
				// -50, which passes.
				if (oldScrollY - scrollY < 0) {
					// True within 200 px of the bottom. With content 2000 high, view 1000 high and
					// scrollY 820, 1800 <= 1820 triggers a load.
					if (mScrollView.getChildAt(0).getMeasuredHeight() - 200 <= v.getHeight() + v.getScrollY()) {
						// 上拉
						if (contro && list.size() > 0) {
							foot.setVisibility(View.VISIBLE);
							contro = false;
							// The 500 ms delay keeps the footer visible before the request starts.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									channelData();
								}
							}, 500);
						}
					}
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Recommended rows carry their own subscription state, unlike grid taps, which
				// always pass isSub true.
				ChannelItem item = (ChannelItem) listAdapter.getItem(position);

				Intent intent = new Intent(SubscriptionChannelActivity.this, ChannelDetailActicity.class);
				intent.putExtra("id", item.getId());
				intent.putExtra("title", item.getChannelName());
				intent.putExtra("count", item.getDingyueNum());
				intent.putExtra("isSub",item.isSub());
				intent.putExtra("logoUrl", item.getImageUrl());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

			}
		});
	}

	/**
	 * Requests the user's labels and appends each one to list. Callers clear list first (onResume
	 * and changeLabel do), or the entries would be duplicated.
	 */
	private void label() {
		RequestParams params = new RequestParams();
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		
		Loopj.get(ServerUrl.NEWS_LABEL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(arg2);
					JSONArray arry = object.getJSONArray("labelList");
					for (int j = 0; j < arry.length(); j++) {
						JSONObject labelObject = arry.getJSONObject(j);
						LabelItem item = new LabelItem();
						item.setName(labelObject.getString("name"));
						item.setId(labelObject.getString("id"));
						item.setScore(labelObject.getString("score"));
						item.setSubscribeCount(labelObject.getString("subscribeCount")+"人订阅");
						item.setChannelImage(labelObject.getString("headImg"));
						list.add(item);
					}
					recyclerAdapter.notifyDataSetChanged();
					System.out.println("count = "+recyclerAdapter.getItemCount());
					// Compares against the count saved by the previous load, then saves the new
					// count for the next comparison.
					if(list.size()!=SavaData.getLabelSize(context)){
						isSuccess = true;
					}
					SavaData.savaLabelSize(context, list.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// On failure the grid keeps whatever list already holds.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

			}
		});
	}

	private void initWidgets() {
		gridView = (RecyclerView) findViewById(R.id.channel_grid);
		tv_edit = (TextView) findViewById(R.id.edit_and_finish);
		listView = (ListView) findViewById(R.id.dingyue_list);
		mScrollView = (NestedScrollView) findViewById(R.id.sub_scroll);
		back = (ImageView) findViewById(R.id.back);
		tv_add_new = (TextView) findViewById(R.id.sub_add_channel);
		search = (TextView) findViewById(R.id.search);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		foot = (LinearLayout) findViewById(R.id.foot_view);
		foot_text = (TextView) findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) findViewById(R.id.bar);
	}
	
	/**
	 * Sends the grid's order as {"labelArry":[{"labelId","score"},...]} in the form parameter
	 * labelJosn. On success it reloads labels and the first page of recommendations.
	 */
	private void changeLabel() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		JSONArray arry = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("labelId", list.get(i).getId());
				obj.put("score", list.get(i).getScore());
				// Index i is the grid position, so the array order carries the sort order.
				arry.put(i, obj);
			}
			object.put("labelArry", arry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("labelJosn", object.toString());
		Loopj.post(ServerUrl.NEWS_LABEL_SORT, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject object = new JSONObject(arg2);
					boolean success = object.getBoolean("success");
					if (success) {
						isSuccess = true;
						// Both lists and the page number are reset before reloading, so the new
						// data replaces the old data instead of being appended to it.
						list.clear();
						channel_list.clear();
						START = 1;
						label();
						channelData();
					} else {
						// On a rejected post, the lists stay as they are and the server's message
						// is shown.
						refreshLayout.setRefreshing(false);
						Toast.makeText(context, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				refreshLayout.setRefreshing(false);
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fetches page START with COUNT rows and appends them to channel_list. START advances only
	 * when rows arrive.
	 */
	private void channelData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("newsName", "");
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.NEWS_RECOMMEND_CHANNEL, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(getRequestURI());
				try {
					JSONObject object = new JSONObject(arg2);
					JSONArray arry = object.getJSONArray("labelList");
					// An empty page leaves START unchanged. "No more data" is shown only when rows
					// already exist, so an empty first page shows nothing.
					if (arry.length() == 0) {
						if (channel_list.size() > 0)
						SystemUtil.showResult(context, "没有更多数据");
					} else {
						for (int i = 0; i < arry.length(); i++) {
							JSONObject arry_object = arry.getJSONObject(i);
							ChannelItem item = new ChannelItem();
							item.setId(arry_object.getInt("id"));
							item.setChannelName(arry_object.getString("labelName"));
							item.setDingyueNum(arry_object.getString("totalCount")+"人订阅");
							item.setImageUrl(arry_object.getString("headImg"));
							item.setScore(arry_object.getString("score"));
							item.setJudgment(true);
							channel_list.add(item);
						}
						listAdapter.notifyDataSetChanged();
						START++;
						
					}
					// The dialog, footer, refresh spinner and scroll guard are reset whether or
					// not the page had rows.
					dialog.dismiss();
					foot.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					contro = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				foot.setVisibility(View.GONE);
				refreshLayout.setRefreshing(false);
				contro = true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped in edit mode, so coming back from another screen mid-edit keeps the unsaved
		// grid.
		if (flag) {
			list.clear();
			label();
		}
	}

	/**
	 * Builds a fade-in of 100 ms per child, with a delay factor of 1.0, so each child starts when
	 * the previous one ends; the third child starts at 200 ms.
	 */
	public static LayoutAnimationController getAnimationController() {
		AnimationSet set = new AnimationSet(true);
		int duration=100;
		Animation animation = new AlphaAnimation(0.0f,1.0f);//渐变动画
		animation.setDuration(duration);
		set.addAnimation(animation);//将动画添加到集合中
		LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);//设置动画执行顺序
		return controller;
	}

	@Override
	public void onBackPressed() {
		// The system back key returns the same result as the back button, always with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("isSuccess", isSuccess);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("isSuccess", isSuccess);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.sub_add_channel:
			Intent i = new Intent(SubscriptionChannelActivity.this,AddNewChannelActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.search:
			Intent intent2 = new Intent(this,SearchChannelActivity.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.edit_and_finish:
			// Entering edit mode alone does not set isSort; only an actual change does.
			if (flag) {
				recyclerAdapter.showClose();
				tv_edit.setText("完成");
				recyclerAdapter.setOnItemClickLitener(new OnItemClick1());
				flag = false;
			} else {
				// Without a stored user id, the button stays in edit mode and nothing is posted.
				if (SavaData.getId(context)!=null) {
					recyclerAdapter.hideClose();
					tv_edit.setText("删除/排序");
					recyclerAdapter.setOnItemClickLitener(new MyOnItemClick1());
					flag = true;
					// The order is posted only when something changed, and the flag is reset so
					// the next finish does not post it again.
					if (isSort){
						changeLabel();
						isSort = false;
					}
				}
			}
			break;
		}
	}

	/**
	 * Browse-mode grid taps open the channel's detail screen. Grid items are subscribed, so isSub
	 * is always true, and the stored string id must be numeric for Integer.parseInt.
	 */
	private class MyOnItemClick1 implements ChannelRecyclerAdapter.OnItemClickLitener {

		@Override
		public void onItemClick(View view, int position) {

			LabelItem item = list.get(position);

			Intent intent = new Intent(SubscriptionChannelActivity.this, ChannelDetailActicity.class);
			intent.putExtra("id", Integer.parseInt(item.getId()));
			intent.putExtra("title", item.getName());
			intent.putExtra("count", item.getSubscribeCount());
			intent.putExtra("isSub",true);
			intent.putExtra("logoUrl", item.getChannelImage());
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

		}
	}

	/**
	 * Edit-mode grid taps move a channel out of the grid into the recommended list. Positions 0
	 * and 1 and the three named channels are never moved. The change is posted only when edit mode
	 * ends.
	 */
	private class OnItemClick1 implements ChannelRecyclerAdapter.OnItemClickLitener {

		@Override
		public void onItemClick(View view, int position) {
			ChannelItem channelItem = new ChannelItem();
			LabelItem item = list.get(position);
			if(position!=0&&position!=1&&!item.getName().equals("头条客")&&!item.getName().equals("排行榜")&&!item.getName().equals("看房日记")) {
				channelItem.setDingyueNum(item.getSubscribeCount());
				channelItem.setId(Integer.parseInt(item.getId()));
				channelItem.setChannelName(item.getName());
				channelItem.setScore(item.getScore());
				channelItem.setImageUrl(item.getChannelImage());
				channelItem.setJudgment(true);
				// Inserted at index 0, so the removed channel appears at the top of the
				// recommended list.
				channel_list.add(0,channelItem);
				listAdapter.notifyDataSetChanged();
				recyclerAdapter.removeItem(position);
				isSort = true;
			}
		}
	}
}
