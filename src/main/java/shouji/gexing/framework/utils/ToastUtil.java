/*
 * Shows a toast at once with the duration the caller passes, which need not be short despite the
 * method name.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtil {

	/**
	 * 显示提示，duration为Toast.LENGTH_SHORT或Toast.LENGTH_LONG
	 */
	public static void toastShort(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
