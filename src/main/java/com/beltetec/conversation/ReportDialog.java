/*
 * Shows a report dialog with four reasons and a cancel button. Every button closes the dialog; the
 * four reasons also show a thank-you toast. setDialog is a static helper that sets a dialog
 * window's width.
 */
package com.beltetec.conversation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.beltetec.R;

/**
 * 举报的dialog。没有举报的接口，选择理由后只提示并关闭
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

	private Context context;

	public ReportDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ReportDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it comes first in onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_report);
		findViewById(R.id.report_ad).setOnClickListener(this);
		findViewById(R.id.report_vulgar).setOnClickListener(this);
		findViewById(R.id.report_rumor).setOnClickListener(this);
		findViewById(R.id.report_other).setOnClickListener(this);
		findViewById(R.id.report_cancle).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every reason button leads to the same toast; only the cancel button closes without one.
		if (v.getId() != R.id.report_cancle) {
			Toast.makeText(context, "感谢您的举报", Toast.LENGTH_SHORT).show();
		}
		dismiss();
	}

	/**
	 * 在show()之后调用，把dialog的窗口宽度设为width像素
	 */
	public static void setDialog(Dialog dialog, Context context, int width) {
		// Changes only the width in the window attributes and writes them back to the window.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = width;
		dialog.getWindow().setAttributes(params);
	}
}
