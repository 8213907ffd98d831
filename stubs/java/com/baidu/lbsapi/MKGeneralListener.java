// Stand-in for the Baidu Panorama SDK's MKGeneralListener: told the state of the key check. The stand-in
// BMapManager checks no key and never calls it.
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int state);
}
