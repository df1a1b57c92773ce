/*
 * Type codes for a download bean; a successful download sets HISTORY.
 */
package com.lanvora.shouji.student.http.download.universal;

public class DownLoadType {
	public static final int DOWN = 0;
	public static final int HISTORY = 1;
}
