/*
 * Shows the current user's daily gold-coin tasks, fetched once in onCreate and appended to the
 * list that TaskAdapter reads. The header shows the server's finished count over the number of
 * tasks returned. Tapping a task opens TaskDetailActivity with that task's fields, and the shop
 * icon opens GoldShopActivity. The window is fullscreen and laid out under the status bar, so
 * initWidgets pushes the top row down by the status bar height.
 */
package com.beltetec.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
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

/**
 * 金币任务
 *
 */
public class GoldTaskActivity extends Activity implements View.OnClickListener{

	/** 返回按钮 */
	private ImageView back;
	/** 任务列表 */
	private ListView mListView;
	/** 任务列表适配器 */
	private TaskAdapter adapter;
	private List<TaskItem> list = new ArrayList<TaskItem>();
	/** 金币商城 */
	private ImageView task_shop;
	/** 上下文 */
	private Context context;
	/** 完成的任务数量 */
	private TextView tv_finished_count;
	private int finishedCount = 0;
	private LinearLayout bg;
	private ScrollView mScrollView;
	private RelativeLayout rl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags are set before setContentView so the layout is drawn fullscreen and
		// beyond the screen limits from the start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		SystemUtil.showStatusBar(this);
		setContentView(R.layout.activity_gold_task);
		initWidgets();
		back.setOnClickListener(this);
		task_shop.setOnClickListener(this);
		adapter = new TaskAdapter(list,context);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Extras passed to the detail screen: gold, title, list position, the completion
				// flag under the key "isCompeleted", and id.
				Intent intent = new Intent(GoldTaskActivity.this,TaskDetailActivity.class);
				TaskItem item = (TaskItem) adapter.getItem(position);
				intent.putExtra("gold", item.getGold());
				intent.putExtra("title", item.getTask());
				intent.putExtra("position", position);
				intent.putExtra("isCompeleted", item.isCompleted());
				intent.putExtra("id", item.getId());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut,
						R.anim.enter_from_right_to_left);
			}
		});
		goldTask();
	}


	private void initWidgets() {
		context = this;
		rl = (RelativeLayout)findViewById(R.id.rl);
		mScrollView = (ScrollView)findViewById(R.id.scroll);
		back = (ImageView) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.gold_task_list);
		task_shop = (ImageView) findViewById(R.id.gold_task_shop_click);
		bg = (LinearLayout)findViewById(R.id.ll_bg);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)bg.getLayoutParams();
		// Height follows the screen width. For example, a screen 1080 pixels wide gives about 591
		// pixels, with the int cast truncating any fraction.
		params.height = (int)(SystemUtil.getScreenWidth(this)/1.8274111675126903);
		bg.setLayoutParams(params);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)rl.getLayoutParams();
		// Because the content is laid out under the status bar, the top row needs this margin to
		// stay below it.
		params2.topMargin = SystemUtil.getStatusBarHeight(this);
		rl.setLayoutParams(params2);
		mScrollView.smoothScrollTo(0, 20);
		tv_finished_count = (TextView) findViewById(R.id.gold_task_completed);
	}

	
	private void goldTask() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		// Tasks and their finished state are requested per user, using the id that SavaData
		// returns.
		params.put("userId", SavaData.getId(context));
		Loopj.get(ServerUrl.GET_GOLD_TASK, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(getRequestURI());
				try {
					JSONObject job = new JSONObject(responseString);
					JSONArray jsArray = job.getJSONArray("missionList");
					// The numerator comes from the server's finishNumber rather than from
					// finishedCount, and the denominator is the number of tasks returned; for
					// example, 2 finished of 5 shows "每日任务2/5".
					tv_finished_count.setText("每日任务"+job.getString("finishNumber")+"/"+jsArray.length());
					for (int i = 0; i < jsArray.length(); i++) {
						JSONObject object = jsArray.getJSONObject(i);
						TaskItem item = new TaskItem();
						// Only an isFinished value of 1 counts as completed; any other value marks
						// the task as open.
						if (object.getInt("isFinished")==1) {
							item.setCompleted(true);
							finishedCount++;
						}else {
							item.setCompleted(false);
						}
						item.setGold(object.getString("goldNumber"));
						item.setTask(object.getString("name"));
						item.setId(object.getString("ID"));
						list.add(item);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Failures are ignored, so the list stays empty and the header keeps its layout text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default,
				R.anim.exit_from_left_to_right);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default,
					R.anim.exit_from_left_to_right);
			break;
		case R.id.gold_task_shop_click:
			Intent intent = new Intent(GoldTaskActivity.this,GoldShopActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
			break;
		default:
			break;
		}
	}
	
}
