/*
 * Adds only a one-argument constructor. Every other behaviour is LinearLayoutManager's own, which
 * lays items out vertically by default.
 */
package com.beltetec.newhouse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 放在ScrollView里的RecyclerView使用的LinearLayoutManager。
 * RecyclerView为wrap_content时按条目自动测量；ScrollView给出不限的高度时会布局并测量全部条目，
 * 所以列表显示完整，不会只剩一行。
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	public FullyLinearLayoutManager(Context context) {
		super(context);
	}
}
