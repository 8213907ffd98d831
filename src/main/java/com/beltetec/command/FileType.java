/*
 * Three public static string constants naming file kinds; they are not final.
 */
package com.beltetec.command;

/**
 * 文件类型
 *
 */
public class FileType {
	public static String TEXT="text";
	public static String VOICE="voice";
	public static String PHOTO="photo";
}
