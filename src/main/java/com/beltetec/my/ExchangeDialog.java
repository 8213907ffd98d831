/*
 * Confirmation dialog that spends gold on a shop item: it shows the gold cost, and on confirm it
 * closes itself, shows a progress dialog and sends the exchange request half a second later. The
 * server's numeric result picks either a toast or a completion dialog. Build it with the
 * Activity-and-theme constructor, because that is the constructor that stores the Activity used
 * for the progress dialog and the toasts. Call setGold and setShopId before show(), since onCreate
 * writes gold into the prompt and exchange sends both values.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.ReportDialog;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeDialog extends Dialog implements View.OnClickListener {
	private TextView prompt;
	private Button btn_sure, btn_cancle;

	/**
	 * Built on the host Activity rather than on this dialog, so it stays on screen after onClick
	 * dismisses this dialog and until a response arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * Both are sent to the server exactly as given, as shopId and goldNum.
	 */
	private String shopId, gold;

	private Activity context;

	public ExchangeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ExchangeDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Must be set before the first show(), because onCreate reads it when building the prompt
	 * text.
	 */
	public void setGold(String gold) {
		this.gold = gold;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		// 背景透明
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		setContentView(R.layout.dialog_exchange);
		// Created here and not in the constructor, so it needs the Activity stored by the theme
		// constructor.
		dialog = new ProgressDialog(context);
		dialog.setMessage("正在兑换...");
		prompt = (TextView) findViewById(R.id.exchange_prompt);
		btn_sure = (Button) findViewById(R.id.exchange_dialog_sure);
		btn_cancle = (Button) findViewById(R.id.exchange_dialog_cancle);
		System.out.println(prompt);
		// For example, gold "500" gives a prompt asking the user to confirm spending 500 gold.
		prompt.setText("此次兑换将使用" + gold + "金币，确定兑换吗？");
		btn_cancle.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	private void exchange() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("shopId", shopId);
		params.put("userId", SavaData.getId(context));
		params.put("goldNum", gold);
		params.put("type", "0");
		Loopj.post(ServerUrl.EXCHANGE_PRIZE, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(arg2);

						JSONObject json;
						try {
							json = new JSONObject(arg2);
							int result = json.getInt("result");
							// Results 1 and 11 both show the success dialog, and only result 1
							// also resizes it. Results 0, 3 and 4 show a toast. Any other code
							// only dismisses the progress dialog.
							switch (result) {
							case 0:
								// 失败 异常
								Toast.makeText(context,
										json.getString("message"),
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								// 兑换成功
								CashFinishDialog reportDialog = new CashFinishDialog(
										context, R.style.add_dialog);
								reportDialog
										.setText("恭喜您兑换成功，工作人员会在7个工作日内与您联系，请保持电话通畅");
								reportDialog.show();

								// 设置dialog模式
								ReportDialog.setDialog(
										reportDialog,
										context,
										(int) (0.9 * SystemUtil
												.getScreenWidth(context)));
								break;
							case 3:
								Toast.makeText(context, "奖品已经抽完",
										Toast.LENGTH_SHORT).show();
								break;
							case 4:
								Toast.makeText(context, "金币不够",
										Toast.LENGTH_SHORT).show();
								break;
							case 11:
								CashFinishDialog reportDialog2 = new CashFinishDialog(
										context, R.style.add_dialog);
								reportDialog2
										.setText("恭喜您兑换成功，工作人员会在7个工作日内与您联系，请保持电话通畅");
								reportDialog2.show();
								break;
							default:
								break;
							}
							dialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// A network failure also dismisses the progress dialog, so it never stays
						// up after a failed post.
						dialog.dismiss();
						Toast.makeText(context, "网络连接失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_dialog_cancle:
			dismiss();
			break;
		case R.id.exchange_dialog_sure:
			// This dialog closes first, then the Activity-owned progress dialog appears. The
			// request is posted 500 ms later on a Handler bound to the calling thread's looper.
			dismiss();
			dialog.show();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					exchange();
				}
			}, 500);
			break;

		default:
			break;
		}
	}
}
