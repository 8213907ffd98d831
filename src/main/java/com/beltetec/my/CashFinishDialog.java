/*
 * Dialog that shows a caller-supplied message on a transparent window, with one button that
 * dismisses it.
 */
package com.beltetec.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltetec.R;

public class CashFinishDialog extends Dialog{

	
	private Button btn_sure;
	private String text;
	private TextView tv_text;

	public CashFinishDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public CashFinishDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	/**
	 * Call before the first show(): the text reaches the view only in onCreate, so later calls do
	 * not update it.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background lets the layout's own background shape show without the
		// default frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_cash_finish);
		btn_sure = (Button) findViewById(R.id.cash_finish_sure);
		
		btn_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_text = (TextView) findViewById(R.id.text);
		tv_text.setText(text);
	}
	
}
