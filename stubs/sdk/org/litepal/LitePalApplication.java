// A small working replacement of LitePal's LitePalApplication (not LitePal itself): an Application that keeps
// its context for the SQLite store in org.litepal.crud.DataSupport.
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {
	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	/** The application's context. */
	public static Context getContext() {
		return sContext;
	}
}
