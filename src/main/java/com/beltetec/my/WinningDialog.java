/*
 * Shows a dialog with a transparent window and one receive button. Pressing the button closes this
 * dialog and opens a CashFinishDialog that says staff will make contact within seven working days.
 */
package com.beltetec.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.beltetec.R;

public class WinningDialog extends Dialog implements View.OnClickListener {

	private Button receive;

	public WinningDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public WinningDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the window background transparent, only the layout's own shape shows.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_winning);
		receive = (Button) findViewById(R.id.dialog_receive);
		receive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_receive:
			// Closing this dialog first means only the follow-up dialog stays on screen.
			dismiss();
			CashFinishDialog dialog = new CashFinishDialog(getContext(),
					R.style.add_dialog);
			dialog.setText("恭喜您领取成功，工作人员会在7个工作日内与您联系，请保持电话通畅");
			dialog.show();
			break;
		}

	}
}
