/*
 * Shows a grid of five items that all carry the same username, built by ChatSetGridAdapter with
 * true as its third argument. Tapping any cell opens AllMemberActivity with a right-to-left enter
 * animation. initWidgets runs first, because the adapter and listeners use context and the found
 * views. The back image, through this class's onClick, and the system back key both finish with
 * the same exit animation.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.beltetec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请加入圈子
 *
 */
public class ApplyPartActivity extends Activity implements View.OnClickListener {
	private Context context;
	private GridView gridView;
	private ChatSetGridAdapter adapter;
	private List<ChatItem> list = new ArrayList<>();
	private ImageView back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_part);
		initWidgets();
		
		back.setOnClickListener(this);
		
		
		for(int i = 0; i< 5; i++){
			ChatItem item = new ChatItem();
			item.setUsername("布鲁克的皮肤");
			list.add(item);
		}
		
		adapter = new ChatSetGridAdapter(list, context, true);
		gridView.setAdapter(adapter);
		// The clicked position is not used; every cell opens the same member list.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, AllMemberActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
			}
		});
	}
	
	/**
	 * 初始化ui控件
	 */
	private void initWidgets(){
		context = this;
		gridView = (GridView)findViewById(R.id.apply_grid);
		back = (ImageView)findViewById(R.id.back);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so no view in this class reaches
		// the default branch.
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			overridePendingTransition(R.anim.exit_from_default,R.anim.exit_from_left_to_right);
			break;

		default:
			break;
		}
	}
}
