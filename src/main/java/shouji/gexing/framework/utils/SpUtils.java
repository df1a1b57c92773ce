/*
 * Stores and reads single values in SharedPreferences, picking the file by name on each call; null
 * means the app's default preferences file. Every write goes through its own editor and commit(),
 * which writes to disk before returning; the boolean result of commit() is ignored. Overloads are
 * chosen by the static type of the value or default argument, so "" selects the String reader and
 * false the Boolean one.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具：按文件名和key存取本地数据。文件名为null时用应用默认的文件
 */
public class SpUtils {

	private static SharedPreferences getSp(Context context, String fileName) {
		if (fileName == null) {
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public static String getFromLocal(Context context, String fileName, String key, String defValue) {
		return getSp(context, fileName).getString(key, defValue);
	}

	public static Boolean getFromLocal(Context context, String fileName, String key, Boolean defValue) {
		return getSp(context, fileName).getBoolean(key, defValue);
	}

	public static Integer getFromLocal(Context context, String fileName, String key, Integer defValue) {
		// The Integer default is unboxed, so passing null throws NullPointerException. A key
		// stored under another type makes the getter throw ClassCastException.
		return getSp(context, fileName).getInt(key, defValue);
	}

	/**
	 * 默认文件中的值
	 */
	public static Boolean getFromLocal(Context context, String key, Boolean defValue) {
		return getFromLocal(context, null, key, defValue);
	}

	public static void saveToLocal(Context context, String fileName, String key, String value) {
		getSp(context, fileName).edit().putString(key, value).commit();
	}

	public static void saveToLocal(Context context, String fileName, String key, Boolean value) {
		getSp(context, fileName).edit().putBoolean(key, value).commit();
	}

	public static void saveToLocal(Context context, String fileName, String key, Integer value) {
		getSp(context, fileName).edit().putInt(key, value).commit();
	}

	/**
	 * 保存到默认文件
	 */
	public static void saveToLocal(Context context, String key, Boolean value) {
		saveToLocal(context, null, key, value);
	}

	/**
	 * 删除一个key
	 */
	public static void deleteLocalValue(Context context, String fileName, String key) {
		getSp(context, fileName).edit().remove(key).commit();
	}

	/**
	 * 清空整个文件
	 */
	public static void clearSp(String fileName, Context context) {
		// The file name comes before the context here, unlike the other methods. Null clears the
		// default file.
		getSp(context, fileName).edit().clear().commit();
	}
}
