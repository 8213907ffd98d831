/*
 * Shows a grid of chat members that closes with a left-to-right exit animation. onCreate looks up
 * the views first, fills the list with 30 items that all carry the same username, and gives it to
 * ChatSetGridAdapter with false as its third argument. The back image and the system back key both
 * call finish and then the same pair of exit animations.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示聊天成员的界面
 *
 */
public class AllMemberActivity extends Activity{
	private Context context;
	private GridView gridView;
	private ChatSetGridAdapter adapter;
	private List<ChatItem> list = new ArrayList<>();
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_member);
		initWidgets();
		//test
		for(int i = 0; i < 30; i++){
			ChatItem item = new ChatItem();
			item.setUsername("布鲁克的皮肤");
			list.add(item);
		}
		adapter = new ChatSetGridAdapter(list, context, false);
		gridView.setAdapter(adapter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			}
		});
	}
	
	/**
	 * 初始化ui控件
	 */
	private void initWidgets(){
		// context is set here, so initWidgets must run before the adapter is built with it.
		context = this;
		gridView = (GridView)findViewById(R.id.all_member_grid);
		back = (ImageView)findViewById(R.id.back);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
	}
	
	
}
