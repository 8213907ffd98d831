/*
 * Three non-final string constants, each value equal to its field name.
 */
package com.beltetec.command;

public class MsgType {
	public static String ASKMSG="ASKMSG";//客服首次
	public static String ASKOTHER="ASKOTHER";//不是首次
	public static String REPLY="REPLY";//回复
}
