/*
 * Displays a list of comments with pull-to-refresh and a footer row that shows loading progress.
 * onCreate wires the refresh and scroll listeners and fills the list with four identical items. It
 * then attaches the footer and the MyCommentsAdapter to the ListView. The footer fields are
 * assigned after the listeners are registered but before either can fire, since both run only on
 * later user gestures.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends Activity{
	
	private ListView mListView;
	private Context context;
	private MyCommentsAdapter adapter;
	private List<CommentsItem> list = new ArrayList<CommentsItem>();
	private SwipeRefreshLayout refreshLayout;
	private LinearLayout foot;
	private ProgressBar foot_bar;
	private TextView foot_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comments);
		initWidgets();
		// context is set here, after initWidgets, and is then used for the adapter and for
		// inflating the footer.
		context = this;
		refreshLayout.setColorSchemeResources(
                R.color.topcolor,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				
				foot_text.setText("正在加载");
				foot_bar.setVisibility(View.VISIBLE);
				// Setting refreshing to false right away stops the spinner at once, leaving the
				// footer text and bar as the visible signs of loading.
				refreshLayout.setRefreshing(false);
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The footer is made visible whenever scrolling stops, at any scroll position.
					foot.setVisibility(View.VISIBLE);
					
					if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
						
					}
				
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		for (int i = 0; i < 4; i++) {
			CommentsItem item = new CommentsItem();
			item.setContent("确实是这样的");
			item.setName("不哭不笑");
			item.setTime("15:37:02");
			item.setTag("COMMENTS");
			item.setTitle("房价都是被你们这些人炒起来的，现在的趋势就是一大堆人房子多的很啪啦啪啦啪啦啪啦啪啦啪啦");
			list.add(item);
		}
		// The third argument is passed as null.
		adapter = new MyCommentsAdapter(list, context, null);
		View footView = LayoutInflater.from(context).inflate(R.layout.foot_refresh_view, null);
		foot = (LinearLayout)footView.findViewById(R.id.foot_view);
		foot_text = (TextView)footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar)footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, which older Android versions require for a
		// ListView to accept footer views.
		mListView.addFooterView(footView);
		mListView.setAdapter(adapter);
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The exit animation plays after finish, the same as in onBackPressed.
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});
	}

	private void initWidgets() {
		mListView = (ListView)findViewById(R.id.my_comments_list);
		refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
}
