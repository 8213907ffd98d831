/*
 * Dialog offering to draw again or cancel. Drawing again shows a PrizeDialog, hides this dialog
 * and, one second later, posts an exchange request with the stored shop id and gold amount. The
 * server's result code then picks the next dialog or message, and code 2 reopens this same dialog
 * so the cycle can repeat.
 */
package com.beltetec.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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

/**
 * 催领奖品，再抽一次，取消的dialog
 *
 */
public class AginDialog extends Dialog implements View.OnClickListener{

	private Button agin, cancle;
	private String shopId,gold;
	private Activity context;
	private PrizeDialog dialog;
	private WinningDialog winningDialog;
	
	/**
	 * This constructor leaves context, shopId and gold unset, and onClick and exchange depend on
	 * them, so the four-argument constructor is the one those paths require.
	 */
	public AginDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public AginDialog(Activity context, int theme,String shopId,String gold) {
		super(context, theme);
		this.context = context;
		this.shopId = shopId;
		this.gold = gold;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Makes the window background transparent so only the layout's own drawing shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_agin);
		// The winning dialog is built once here and shown only when the server returns result 1.
		winningDialog = new WinningDialog(context, R.style.add_dialog);
		winningDialog.setCanceledOnTouchOutside(false);
		
		
		agin = (Button) findViewById(R.id.dialog_agin);
		cancle = (Button) findViewById(R.id.dialog_cancle);
		
		agin.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	
	/**
	 * 兑换奖品
	 */
	private void exchange(){
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("shopId", shopId);
		params.put("userId", SavaData.getId(context));
		params.put("goldNum", gold);
		params.put("type", "1");
		Loopj.post(ServerUrl.EXCHANGE_PRIZE, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println(responseString);
				try {
					// The waiting PrizeDialog created in onClick is dismissed before parsing, so
					// it closes even when the JSON is malformed.
					dialog.dismiss();
					JSONObject jsonObject = new JSONObject(responseString);
					// Result 0 shows the server's message, 1 shows the winning dialog, 2 reopens
					// this dialog, and 3 and 4 show fixed toasts. Any other value does nothing.
					switch (jsonObject.getInt("result")) {
					case 0:
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						winningDialog.show();
						break;
					case 2:
						AginDialog.this.show();
						break;
					case 3:
						Toast.makeText(context, "奖品已经抽完", Toast.LENGTH_SHORT).show();
						break;
					case 4:
						Toast.makeText(context, "金币不够", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_agin:
			dialog = new PrizeDialog(context, R.style.add_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The width is 90% of the screen width, truncated to int. For example, a 1080 px wide
			// screen gives 972 px.
			ReportDialog.setDialog(dialog, context, (int)(SystemUtil.getScreenWidth(context)*0.9));
			// This dialog is only dismissed, not discarded, so result 2 can show it again.
			this.dismiss();
			Handler handler=new Handler();
			Runnable runnable=new Runnable(){
			    @Override
			    public void run() {
			    	exchange();
			    }
			};
			// Delays the request by 1000 ms, so the PrizeDialog stays up at least that long before
			// any result can close it.
			handler.postDelayed(runnable,1000);
			break;
			
		case R.id.dialog_cancle:
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
