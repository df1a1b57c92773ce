/*
 * Reads screen metrics from WindowManager on each call. The one shared instance keeps the context
 * from the latest getInstance call for its instance methods, while the static methods take a
 * context directly.
 */
package shouji.gexing.framework.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕相关工具
 */
public class UiUtils {
	private static UiUtils instance;
	private Context mContext;

	private UiUtils() {
	}

	public static UiUtils getInstance(Context context) {
		if (instance == null) {
			instance = new UiUtils();
		}
		// The application context is stored instead of the caller's, and it is replaced on every
		// call.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 屏幕宽度（像素）
	 */
	public int getmScreenWidth() {
		return getDisplayMetrics(mContext).widthPixels;
	}

	/**
	 * dp转px
	 */
	public int DipToPixels(int dip) {
		// Adding 0.5 before the cast rounds instead of truncating: 3 dp at density 1.33 is 3.99,
		// giving 4 rather than 3.
		return (int) (dip * getDisplayMetrics(mContext).density + 0.5f);
	}

	/**
	 * 屏幕对角线尺寸（英寸）
	 */
	public static double getScreen(Context context) {
		DisplayMetrics dm = getDisplayMetrics(context);
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		// Pixels divided by dots per inch give inches per side. 1080 by 1920 at 400 dpi gives 2.7
		// and 4.8, about 5.5 inches diagonal.
		return Math.sqrt(width * width + height * height);
	}

	/**
	 * 屏幕尺寸（英寸），同getScreen
	 */
	public static double getInches(Context context) {
		return getScreen(context);
	}
}
