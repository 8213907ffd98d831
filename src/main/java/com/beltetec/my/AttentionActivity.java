/*
 * Lists the topics the user follows in a RecyclerView with pull-to-refresh, and lets the user
 * unfollow or open a topic. myAttentionList requests the page in START and, depending on
 * isRefresh, replaces or appends to channelList, the list passed to the adapter. A ProgressDialog
 * covers the first load. The adapter's remove callback drops an item from channelList, then posts
 * its id to the attention endpoint and redraws only when the server reports success.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.AttentionRecyclerAdapter;
import com.beltetec.conversation.MyTopicDetailActivity;
import com.beltetec.news.ChannelItem;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的界面
 *
 */
public class AttentionActivity extends Activity implements View.OnClickListener{

	private RecyclerView mListView;
	private SwipeRefreshLayout refreshLayout;
	private AttentionRecyclerAdapter adapter;
	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private ImageView back;
	/**
	 * Shown once in onCreate and dismissed in the list request's callbacks.
	 */
	private ProgressDialog dialog;
	
	/**
	 * This is the 1-based page number. It is reset to 1 on pull-to-refresh and incremented after
	 * each non-empty page.
	 */
	private int START = 1;
	private int COUNT = 10;
	private boolean isRefresh = true;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention);
		// initWidgets must run first because it assigns context and creates the dialog, and the
		// following lines use both.
		initWidgets();
		dialog.show();
		//设置监听
		back.setOnClickListener(this);
		
		adapter = new AttentionRecyclerAdapter(context,channelList,new AttentionRecyclerAdapter.ListRemove() {
			
			@Override
			public void removeItem(int position) {
				// The item is read before removal so its id is still available for the request.
				ChannelItem item = channelList.get(position);
				channelList.remove(position);
				// The row is already gone from channelList, so a failed or rejected request does
				// not put it back.
				attention(item.getId() + "");
			}
		});
		
		View footView = LayoutInflater.from(context).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		mListView.setLayoutManager(new LinearLayoutManager(context)); 
		mListView.setAdapter(adapter);
		mListView.setItemAnimator(new FadeInLeftAnimator());
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				START = 1;
				isRefresh = true;
				myAttentionList();
			}
		});
		adapter.setOnItemClickLitener(new AttentionRecyclerAdapter.OnItemClickLitener() {
			
			@Override
			public void onItemClick(View view, int position) {
				// Ignores a position equal to the item count, which lies past the last row.
				if(position != adapter.getItemCount()){
					ChannelItem item = channelList.get(position);
					Intent intent = new Intent(context,MyTopicDetailActivity.class);
					intent.putExtra("categoryId", item.getId() + "");
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
				}
			}
		});
		myAttentionList();
	}
	
	private void initWidgets(){
		context = this;
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		mListView = (RecyclerView)findViewById(R.id.attention_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
	}
	
	/**
	 * 获取关注
	 */
	private void myAttentionList(){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "");
		Loopj.get(ServerUrl.TOPIC_ATTENTION_LIST, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					JSONArray array = jsonObject.getJSONArray("topicList");
					// An empty page shows a toast even on the first load and leaves the list
					// untouched, so a refresh that returns nothing keeps the old rows.
					if (array.length() == 0) {
						Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT).show();
					} else {
						if (isRefresh) {
							channelList.clear();
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							ChannelItem item = new ChannelItem();
							// The index set here is replaced at once by the server id on the next
							// line.
							item.setId(i);
							item.setId(object.getInt("id"));
							item.setChannelName(object.getString("name"));
							// Builds the subtitle from follower and post counts. For example,
							// followCount 12 and topicCount 3 give "12人关注   3条帖子".
							item.setDingyueNum(object.getString("followCount") + "人关注   " 
									+ object.getString("topicCount") + "条帖子");
							item.setImageUrl(object.getString("thumb"));
							channelList.add(item);
						}
						adapter.notifyDataSetChanged();
						START ++;
					}
					// On malformed JSON this point is skipped, so the spinner and the progress
					// dialog stay up.
					refreshLayout.setRefreshing(false);
					foot.setVisibility(View.GONE);
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				refreshLayout.setRefreshing(false);
				foot.setVisibility(View.GONE);
				dialog.dismiss();
				SystemUtil.showResult(context, "网络连接失败");
			}
		});
	}
	
	private void attention(String categoryId){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("categoryId", categoryId);
		params.put("userId", SavaData.getId(context));
		Loopj.post(ServerUrl.TOPIC_ATTENTION, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					// Only a true success flag triggers a redraw. Otherwise the server's message
					// is shown.
					if (jsonObject.getBoolean("success")) {
						Toast.makeText(context, "取消关注成功", Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}else {
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network failures show nothing, and channelList is not restored.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;

		default:
			break;
		}
	}
}
