package com.lanvora.shouji.student;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvora.shouji.student.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.lanvora.shouji.student.activitys.loading.LoadingActivity;

/**
 * The start command (see README): runs the app in its host with the backend replacement, from the launcher
 * through the first-run tips to the main screen, writes a PNG of each screen it reaches under
 * target/screens and prints what each shows. -Dpad=true gives it a pad-sized landscape screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws IOException {
		if (Boolean.getBoolean("pad")) {
			RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
		}
		BackendServer.start();
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		show("1-loading", loading);
		Activity tips = AppRunner.open(AppRunner.nextStarted(6000));
		ViewPager pager = tips.findViewById(R.id.plugins_viewpager);
		pause(1500);
		show("2-tips", tips);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		AppRunner.waitUntil("the last tip page", 2000, () -> pager.getCurrentItem() == 3);
		show("3-tips-last", tips);
		View page = pager.getChildAt(0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				page = pager.getChildAt(i);
			}
		}
		page.findViewById(R.id.update_tips_image).performClick();
		Activity main = AppRunner.open(AppRunner.nextStarted(3000));
		pause(3000);
		show("4-main", main);
		BackendServer.stop();
	}

	/** Lets the app's threads and the main looper run for a while, as a user waits. */
	private static void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		AppRunner.waitUntil("a pause", millis + 1000, () -> System.currentTimeMillis() > end);
	}

	private static void show(String name, Activity activity) throws IOException {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("[screen] " + activity.getClass().getSimpleName() + " -> " + file + "\n[screen]   shows: "
				+ String.join(" | ", texts));
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
