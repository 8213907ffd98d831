/*
 * Shows a chat settings screen with a grid of members and two on/off switches, one for showing
 * nicknames and one for avoiding message disturbance. Each switch is an image whose drawable flips
 * between on and off when tapped. The current state is held only in boolean fields of this
 * activity. Tapping any grid cell opens AllMemberActivity with a slide-in transition.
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

public class ChatSetActivity extends Activity implements View.OnClickListener{
	
	private GridView gridView;
	private ImageView iv_nick, iv_message, back;
	/**
	 * Each tap inverts one of these initial states. They are not saved, so they reset whenever the
	 * activity is created.
	 */
	private boolean nick_on = true, message_on = false;
	private Context context;
	private ChatSetGridAdapter adapter;
	private List<ChatItem> list = new ArrayList<ChatItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatset);
		// Must run first, because it sets context, which the adapter and the grid click listener
		// below both read.
		initWidgets();
		iv_nick.setOnClickListener(this);
		iv_message.setOnClickListener(this);
		back.setOnClickListener(this);
		// Fills the grid with five items that share one username.
		for (int i = 0; i < 5; i++) {
			ChatItem item = new ChatItem();
			item.setUsername("布鲁克的皮肤");
			list.add(item);
		}
		adapter = new ChatSetGridAdapter(list,context,true);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,AllMemberActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});
	}

	private void initWidgets() {
		context = this;
		gridView = (GridView) findViewById(R.id.set_grid);
		iv_message = (ImageView)findViewById(R.id.set_message_avoid_disturb);
		iv_nick = (ImageView)findViewById(R.id.set_show_nick);
		back = (ImageView)findViewById(R.id.back);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Plays the exit animation after finish, the same as the back button does.
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.set_show_nick:
			if (nick_on) {
				iv_nick.setImageResource(R.drawable.set_off);
				nick_on = false;
			}else{
				iv_nick.setImageResource(R.drawable.set_on);
				nick_on = true;
			}
			break;
		case R.id.set_message_avoid_disturb:
			if (message_on) {
				iv_message.setImageResource(R.drawable.set_off);
				message_on = false;
			}else{
				iv_message.setImageResource(R.drawable.set_on);
				message_on = true;
			}
			break;
		default:
			break;
		}
	}
}
