/*
 * Accepts exactly eleven ASCII digits starting with 1, such as "13800000001"; null gives false.
 */
package shouji.gexing.framework.utils;

import java.util.regex.Pattern;

/**
 * 手机号工具
 */
public class TelUtil {
	// 手机号：1开头的11位数字
	private static final Pattern TEL = Pattern.compile("^1\\d{10}$");

	/**
	 * 是否是手机号
	 */
	public static boolean isTel(String tel) {
		return tel != null && TEL.matcher(tel).matches();
	}
}
