package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

public class WhoZamActivity extends Activity {
	private List<CommentsItem> list = new ArrayList<CommentsItem>();
	private MyCommentsAdapter adapter;
	private ListView mListView;
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which is why this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_whozam);
		// This has to run after setContentView, since the views it looks up only exist once the
		// layout is set.
		initWidgets();
		context = this;
		// This seeds the list with four identical items before the adapter is built over it.
		for(int i=0;i<4;i++){
			CommentsItem comment = new CommentsItem();
			comment.setName("不哭不笑");
			comment.setTime("15:37:02");
			comment.setTag("zam");
			comment.setTitle("房价都是被你们这些人炒起来的，现在的趋势就是一大堆人房子多的很啪啦啪啦啪啦啪啦啪啦啪啦啪啦");
			list.add(comment);
		}		
		adapter=new MyCommentsAdapter(list,context,null);
		View footView=LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter so it is part of the list from the start. It also
		// counts in getCount().
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {	
			@Override
			public void onRefresh() {
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
			}
		});		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                	foot.setVisibility(View.VISIBLE);
                    // Because getCount() includes the footer row, this compares true when the
                    // footer is the last visible row.
                    if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                    }
                    break;
                }
			}		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// This runs after finish() so the given exit animations replace the default
				// transition. onBackPressed uses the same pair.
				overridePendingTransition(R.anim.exit_from_default,
						R.anim.exit_from_left_to_right);
			}
		});
	}
	private void initWidgets(){
		mListView = (ListView) findViewById(R.id.my_zam_list);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
}
