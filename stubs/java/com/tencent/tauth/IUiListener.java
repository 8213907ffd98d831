// Stand-in for the QQ Open SDK's IUiListener: how the QQ stand-ins answer a login, a user-info call or a share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
