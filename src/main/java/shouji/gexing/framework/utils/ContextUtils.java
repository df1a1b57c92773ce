/*
 * Reads the installed version name of the running app from the package manager, and answers ""
 * when the package lookup fails.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用信息工具
 */
public class ContextUtils {

	/**
	 * 当前应用的版本名，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			DebugUtils.exception(e);
			return "";
		}
	}
}
