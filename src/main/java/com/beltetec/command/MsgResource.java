/*
 * Two non-final string constants, each value equal to its field name.
 */
package com.beltetec.command;

/**
 * 消息来源
 *
 */
public class MsgResource {
	public static String CLIENT="CLIENT";
	public static String SERVER="SERVER";
}
