// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: a share request and its message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
