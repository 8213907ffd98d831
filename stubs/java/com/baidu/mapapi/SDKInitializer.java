// Stand-in for the Baidu Map SDK's SDKInitializer: there is no engine to load, so initialize does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
