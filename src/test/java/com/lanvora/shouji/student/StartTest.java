/*
 * Checks which screens a fresh install reaches, once at phone size and once at pad size, against
 * one BackendServer started for the whole class. In each test the first AppRunner.launch is
 * expected to stop at TipsActivity, and the second launch is expected to go on to the main screen.
 */
package com.lanvora.shouji.student;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.lanvora.shouji.student.activitys.MainActivity;
import com.lanvora.shouji.student.activitys.land.LandMainActivity;
import com.lanvora.shouji.student.activitys.loading.TipsActivity;
import com.lanvora.shouji.student.server.BackendServer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shouji.gexing.framework.utils.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Rule
	public final TestRule quiet = AppRunner.quiet();

	@BeforeClass
	public static void serve() {
		BackendServer.start();
	}

	@Test
	public void firstStartShowsTipsThenTheMainScreenWithTheHomeTabFilled() {
		Activity first = AppRunner.launch();
		assertTrue(first instanceof TipsActivity);

		// The same process is launched again, now expected to skip the tips and open MainActivity.
		Activity main = AppRunner.launch();
		assertTrue(main instanceof MainActivity);
		ExpandableListView list = main.findViewById(R.id.lv_home_video);
		// The home list is filled asynchronously, so the test waits up to 5000 ms for an adapter
		// with at least one group rather than checking at once.
		AppRunner.waitUntil("hot courses", 5000, () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() > 0);
	}

	/**
	 * A 1280x800 dp landscape configuration, which the app is expected to answer with
	 * LandMainActivity instead of MainActivity.
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void padSizedScreenOpensTheLandscapeMainScreen() {
		Activity first = AppRunner.launch();
		assertTrue(first instanceof TipsActivity);
		Activity main = AppRunner.launch();
		assertTrue(main instanceof LandMainActivity);
	}
}
