// Stand-in for the QQ Open SDK's HttpUtils: only the two exceptions an IRequestListener is told of.
package com.tencent.open.utils;

public class HttpUtils {
	public static class NetworkUnavailableException extends Exception {
	}

	public static class HttpStatusException extends Exception {
	}
}
