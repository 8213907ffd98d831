// Stand-in for the Baidu Location SDK's BDLocationListener: what LocationClient reports a fix to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
