/*
 * Checks strings for emptiness and password length, and counts text so that each char below 128
 * weighs half and every other char weighs one. Text can also be cut to fit that count.
 */
package shouji.gexing.framework.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为空：null或者长度为0
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否只是基础数据（未填写的默认值）：null或空串
	 */
	public static boolean isBaseDataType(String str) {
		return isEmpty(str);
	}

	/**
	 * 密码校验：6到12位
	 */
	public static boolean isVerificationPassword(String password) {
		// The length counts UTF-16 chars, from 6 to 12 inclusive.
		return password != null && password.length() >= 6 && password.length() <= 12;
	}

	/**
	 * 计算字数：汉字等全角字符算1个，英文、数字等半角字符算0.5个
	 */
	public static float getTextCount(String str) {
		float count = 0;
		for (int i = 0; i < str.length(); i++) {
			count += getCharCount(str.charAt(i));
		}
		// For "ab中" the count is 0.5 + 0.5 + 1 = 2.0.
		return count;
	}

	/**
	 * 字数超过maxCount时截取，返回字数不超过maxCount的最长前缀
	 */
	public static String getSubStringIfCountOut(String str, int maxCount) {
		float count = 0;
		for (int i = 0; i < str.length(); i++) {
			count += getCharCount(str.charAt(i));
			if (count > maxCount) {
				// Returns the prefix before the char that pushes the count past maxCount. For
				// "abc中国" with maxCount 2, the count reaches 2.5 at "中", giving "abc".
				return str.substring(0, i);
			}
		}
		return str;
	}

	private static float getCharCount(char c) {
		return c < 128 ? 0.5f : 1f;
	}
}
