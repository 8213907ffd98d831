// Stand-in for the Baidu Location SDK's LocationClient: a device standing where the system properties
// beltetec.location.lat and beltetec.location.lng (degrees, bd09ll) say.
// start() reports one fix to the registered listeners through a Handler on the calling thread's Looper (under
// Robolectric it arrives when the main looper idles); the scan span is not repeated, as the fix never changes;
// stop() drops a fix not yet delivered. With lat or lng unset the fix fails: latitude and longitude 4.9E-324,
// as a failed fix is reported.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.myLooper());
	private final List<BDLocationListener> listeners = new ArrayList<>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		final BDLocation location = fix();
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}

	private static BDLocation fix() {
		String lat = System.getProperty("beltetec.location.lat");
		String lng = System.getProperty("beltetec.location.lng");
		if (lat == null || lng == null) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE);
		}
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng));
	}
}
