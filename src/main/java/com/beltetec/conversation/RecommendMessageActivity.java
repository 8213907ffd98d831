/*
 * Shows ten hard-coded sample group messages in a swipe-to-refresh list, with two header rows
 * above them and a loading footer below. Tapping header row 0 opens ZamActivity and header row 1
 * opens CommentsActivity. Tapping a message row opens ChatActivity and passes the row's list
 * position. Tapping the footer opens nothing. Pull-to-refresh and idle scrolling only change how
 * the footer looks. The back icon and the back key both finish with the same exit animation.
 */
package com.beltetec.conversation;

import android.app.Activity;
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

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendMessageActivity extends Activity implements View.OnClickListener{
	
	/**
	 * The same list object is handed to the adapter at creation, so items added here are the ones
	 * the adapter reads.
	 */
	private List<RecommendMessageItem> list = new ArrayList<RecommendMessageItem>();;
	private ListView mListView;
	private RecommendMessageAdapter adapter;
	private Context context;
	private ImageView back;
	private SwipeRefreshLayout refreshLayout;
	private ProgressBar foot_bar;
	private TextView foot_text;
	private LinearLayout foot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommend_message);
		context=this;
		mListView = (ListView) findViewById(R.id.message_list);
		back = (ImageView) findViewById(R.id.back);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
		back.setOnClickListener(this);
		
		// Fills the list with ten identical sample items before the adapter is built.
		for(int i = 0;i<10;i++){
			RecommendMessageItem item = new RecommendMessageItem();
			item.setContent("示例用户：呵呵哒");
			item.setGroupName("成都买房群");
			item.setNewMessage(true);
			item.setTime("14:55");
			list.add(item);
		}
		
		View zamHeader = LayoutInflater.from(context).inflate(R.layout.header_zam_view, null, false);
		View commentsHeader = LayoutInflater.from(context).inflate(R.layout.header_comments_view, null, false);
		// Headers are added before setAdapter, and they take ListView positions 0 and 1, so the
		// first message sits at position 2.
		mListView.addHeaderView(zamHeader);
		mListView.addHeaderView(commentsHeader);
		View moveView = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null, false);
		foot = (LinearLayout) moveView.findViewById(R.id.foot_view);
		foot_text = (TextView) moveView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) moveView.findViewById(R.id.bar);
		// The footer becomes the last ListView position: with ten items, getCount() is 13 and the
		// footer is at 12.
		mListView.addFooterView(moveView);
		adapter = new RecommendMessageAdapter(list, context);
		mListView.setAdapter(adapter);
		
		//listView加刷新效果
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// Only switches the footer to its loading text and spinner and ends the pull. The list data is left as is.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				refreshLayout.setRefreshing(false);

			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The footer is made visible each time scrolling comes to rest.
					foot.setVisibility(View.VISIBLE);
					if (mListView.getLastVisiblePosition() == mListView.getCount() - 1) {

					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the headers and the footer. Positions 0 and 1 are the two
				// headers, and getCount() - 1 (12 with ten items) is the footer, which is left
				// unhandled.
				if(position==0){
					Intent i = new Intent(RecommendMessageActivity.this, ZamActivity.class);
					startActivity(i);
					RecommendMessageActivity.this.overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				
				}else if(position==1){
					Intent i = new Intent(RecommendMessageActivity.this, CommentsActivity.class);
					startActivity(i);
					RecommendMessageActivity.this.overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}else if(position != mListView.getCount() - 1){
					Intent i = new Intent(RecommendMessageActivity.this, ChatActivity.class);
					// The extra is the raw ListView position and not a value from the item, so the
					// first message sends 2 and the tenth sends 11.
					i.putExtra("userid", (long) position);
					startActivity(i);
					RecommendMessageActivity.this.overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// This runs after finish() so the exit animation replaces the default close transition.
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered with this listener, so only that id is handled.
		switch(v.getId()){
		    case R.id.back:
		    	finish();
		    	overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
		    	break;
		}
	}
}
