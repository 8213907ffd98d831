// Stand-in for the Weibo SDK's WeiboException: what a failed Weibo call reports. The stand-ins never fail.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
