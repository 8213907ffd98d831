// Stand-in for the QQ Open SDK's UiError: what a failed QQ call reports. The stand-ins never fail.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;
}
