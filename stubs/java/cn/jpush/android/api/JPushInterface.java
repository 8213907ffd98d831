// Stand-in for the JPush Android SDK's JPushInterface: no push service. setAlias keeps the alias (getAlias reads
// it) and answers the callback, when there is one, at once with success (code 0) and no tags.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static String alias;

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}

	public static String getAlias() {
		return alias;
	}
}
