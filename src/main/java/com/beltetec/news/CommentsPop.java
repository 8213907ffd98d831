/*
 * Presents a popup for writing a reply to a topic and posts the reply to the server. The
 * constructor only stores the host layout, the layout id, the reply, topic and recipient ids, and
 * the adapter to refresh. initPopupWindow must run before show, because show works on the popup
 * that it creates. The publish button passes the edited text to sendMessage, which posts signed
 * parameters; when the JSON reply reports success, the popup is dismissed, the text is cleared and
 * the adapter is notified. Every dismissal, whatever its cause, hides rl_share.
 */
package com.beltetec.news;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsPop {
	private Context context;
	private RelativeLayout rl_share;
	private PopupWindow popWindow;
	private TextView tv_publish, tv_cancle;
	private EditText et_content;
	private int layoutId;
	private String replyId, topicId, toUserId;
	private MessageAdapter adapter;

	public CommentsPop(RelativeLayout rl_share, Context context, int layoutId, String replyId, String topicId, String toUserId,
			MessageAdapter adapter) {
		super();
		this.rl_share = rl_share;
		this.context = context;
		this.layoutId = layoutId;
		this.replyId = replyId;
		this.topicId = topicId;
		this.adapter = adapter;
		this.toUserId = toUserId;
	}

	/**
	 * 初始化popwindow与pop中的布局
	 */
	public void initPopupWindow() {
		// The layout is inflated without a parent, so the popup's size comes from the width and
		// height passed to the PopupWindow: full width and content height.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A non-null background drawable is what lets touches outside the popup and the back key
		// dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// 动画
		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		popWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal: cancel, successful publish, outside touch or back key.
				rl_share.setVisibility(View.GONE);
			}
		});
		et_content = (EditText) view.findViewById(R.id.comments_edit);
		tv_publish = (TextView) view.findViewById(R.id.publish);
		tv_cancle = (TextView) view.findViewById(R.id.cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		tv_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage(et_content.getText().toString());
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Publish is disabled and drawn at 0.4 alpha while the text is empty, and enabled
				// at full alpha otherwise; before the first edit, the button keeps its state from
				// the layout.
				if (TextUtils.isEmpty(s.toString())) {
					tv_publish.setEnabled(false);
					tv_publish.setAlpha(0.4f);
				} else {
					tv_publish.setEnabled(true);
					tv_publish.setAlpha(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void sendMessage(String content) {
		RequestParams params = new RequestParams();
		// The sign parameter is the MD5 of the ServerUrl.SIGN constant in upper case, so it does
		// not depend on any of the other parameters.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("replyId", replyId);
		params.put("toUserId", toUserId);
		params.put("topicId", topicId);
		params.put("content", content);
		Loopj.post(ServerUrl.TOPIC_REPLY, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				System.out.println(this.getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					// getBoolean throws when "success" is missing or not a boolean; the catch
					// below then only prints the trace, and no toast is shown.
					if (jsonObject.getBoolean("success")) {
						Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
						popWindow.dismiss();
						et_content.setText("");
						// Only asks the adapter to redraw; the list contents are not changed here.
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// On a network failure or an error status, the popup stays open with its text
				// intact, so the user can publish again.
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 提供show方法给主程序显示
	 * 
	 * @param parent
	 * @param position
	 * @param x
	 * @param y
	 */
	public void show(View parent, int position, int x, int y) {
		// 让其获得焦点
		popWindow.setFocusable(true);
		// Focusable lets the edit text take keyboard input, and outside touches dismiss the popup.
		popWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// This call replaces the mode set on the previous line, so the effective mode is
		// ADJUST_RESIZE.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// position is a Gravity value, and x and y are offsets from the anchored edge of parent's
		// window.
		popWindow.showAtLocation(parent, position, x, y);
		popWindow.update();
	}
}
