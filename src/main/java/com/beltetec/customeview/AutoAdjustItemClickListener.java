/*
 * Callback contract that receives a clicked view and an integer id.
 */
package com.beltetec.customeview;

import android.view.View;

public interface AutoAdjustItemClickListener {
	public void onItemClick(View view,int id);
}
