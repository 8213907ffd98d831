// Stand-in for the Baidu Panorama SDK's BMapManager: there is no engine or key to check, so init succeeds at once
// and never calls the listener.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
