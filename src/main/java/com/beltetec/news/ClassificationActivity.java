/*
 * Shows a two-pane picker: the left list holds category rows and the right list holds channel
 * rows. Tapping a category highlights it and refills the right list. Tapping a channel highlights
 * it and records its name in channel. Both lists are filled with placeholder data built here, and
 * the adapters receive the list objects that are later cleared and refilled in place. The finish
 * button returns the recorded name to the caller as the "channel" extra with RESULT_OK, while back
 * and cancel close without setting a result.
 */
package com.beltetec.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

public class ClassificationActivity extends Activity implements OnClickListener {

	private ListView typeListView, channelListView;
	private ChannelTypeAdapter typeAdapter;
	private ChannelClassificationAdapter listAdapter;
	/**
	 * The same list object is passed to listAdapter, and the category click handler clears and
	 * refills it in place before notifying the adapter.
	 */
	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();
	private List<RecommandItem> typeList = new ArrayList<RecommandItem>();
	private TextView tv_cancle, tv_finish;
	private int current = -1;
	private Context context;
	/**
	 * Stays null until a channel row is tapped, so pressing finish before any tap returns a null
	 * "channel" extra.
	 */
	private String channel;//点击确定后返回的值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_classification);
		initWidgets();
		context = this;
		tv_finish.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
		for (int i = 0; i < 10; i++) {
			RecommandItem item;
			item = new RecommandItem();
			item.setTitle("生活");
			typeList.add(item);
			ChannelItem ci = new ChannelItem();
			ci.setId(i);
			ci.setChannelName("楼市" + i);
			ci.setDingyueNum("134.8万人订阅");
			ci.setImageUrl("drawable://" + R.drawable.classification_default);
			channelList.add(ci);
		}
		typeAdapter = new ChannelTypeAdapter(typeList, context);
		listAdapter = new ChannelClassificationAdapter(channelList, context, channelListView);
		typeListView.setDivider(null);
		channelListView.setDivider(null);
		// The layout animation is set before the adapter is attached, so the first fill of the
		// channel list plays it.
		channelListView.setLayoutAnimation(SubscriptionChannelActivity.getAnimationController());
		typeListView.setAdapter(typeAdapter);
		channelListView.setAdapter(listAdapter);
		typeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped category as selected and redraws the left list before the right
				// list is rebuilt.
				typeAdapter.setSelection(position);
				typeAdapter.notifyDataSetChanged();
				// Every category position rebuilds the same ten channels; only the highlighted
				// category differs.
				channelList.clear();
				for (int i = 0; i < 10; i++) {
					ChannelItem ci = new ChannelItem();
					ci.setId(i);
					ci.setChannelName("楼市" + i);
					ci.setDingyueNum("134.8万人订阅");
					ci.setImageUrl("drawable://" + R.drawable.classification_default);
					channelList.add(ci);
				}
				// The animation controller is set again before notifying, so the refilled rows
				// replay the entry animation.
				channelListView.setLayoutAnimation(SubscriptionChannelActivity.getAnimationController());// 添加动画
				listAdapter.notifyDataSetChanged();
			}
		});
		channelListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Redraws only when a different row is tapped, but the name below is recorded
				// either way.
				if (position != listAdapter.getCurrentId()) {
					listAdapter.setCurrentId(position);
					listAdapter.notifyDataSetChanged();
					
				}
				ChannelItem channelItem = (ChannelItem) listAdapter.getItem(position);
				channel = channelItem.getChannelName();
			}
		});
	}

	private void initWidgets() {
		typeListView = (ListView) findViewById(R.id.classification_type_list);
		channelListView = (ListView) findViewById(R.id.channel_classification_list);
		tv_cancle = (TextView) findViewById(R.id.back);
		tv_finish = (TextView) findViewById(R.id.finish);
	}

	/**
	 * Closes without calling setResult, so the caller receives RESULT_CANCELED with no data
	 * intent.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.finish:
			//将人选分类信息返回到投稿页面
			Intent intent = new Intent();
			// The caller reads this value under the key "channel" in onActivityResult.
			intent.putExtra("channel", channel);
			setResult(RESULT_OK, intent);
			this.finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		default:
			break;
		}
	}

}
