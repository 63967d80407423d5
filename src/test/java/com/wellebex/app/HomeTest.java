/*
 * Drives the app from its launcher entry to the home screen under Robolectric and checks what that
 * screen shows. launch resolves the launcher intent, runs the launch screen, follows the intent it
 * starts and builds the home activity from it; the other test classes reuse it to reach home. The
 * test then reads the title, the drawer rows, both pages of module tiles and the indicator counts.
 */
package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wellebex.hospitalcloudclient.activity.LaunchActivity;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

	/**
	 * Starts the activity that the manifest's launcher intent names, as Android does, then the screen
	 * that it starts, which must be the home screen.
	 */
	static ActivityController<MainActivity> launch(android.content.Context context) throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
		assertEquals(LaunchActivity.class.getName(), info.activityInfo.name);
		intent.setClassName(context, info.activityInfo.name);
		LaunchActivity start = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
		// The launch screen must close itself during setup, so the intent it started is the only
		// way onward.
		assertTrue(start.isFinishing());
		Intent home = nextStarted(start);
		info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		// Making the intent explicit gives the home activity the component name a real start would
		// carry.
		home.setClassName(context, info.activityInfo.name);
		return Robolectric.buildActivity(MainActivity.class, home).setup();
	}

	@Test
	public void homeScreenShowsDrawerModulesAndBanners() throws Exception {
		MainActivity main = launch(context).get();
		assertEquals("掌上医院", text(main, R.id.header_title_text));
		assertEquals(View.VISIBLE, main.findViewById(R.id.header_left_button).getVisibility());
		ListView drawer = main.findViewById(R.id.mui_leftdrawer);
		assertEquals(7, drawer.getAdapter().getCount());
		assertEquals("建议反馈", drawer.getAdapter().getItem(0));
		ViewPager pages = main.findViewById(R.id.mui_modules);
		assertEquals(2, pages.getAdapter().getCount());
		String page = texts(pages);
		for (String tile : new String[] {"特色专科", "医院导航", "名中医馆", "预约挂号", "智能导诊", "贴敷专区"}) {
			assertTrue(tile, page.contains(tile));
		}
		pages.setCurrentItem(1);
		// Second-page tiles may only exist once the pager has built that page, so this waits for
		// one of them first.
		waitFor(() -> texts(pages).contains("体检服务"));
		for (String tile : new String[] {"费用查询", "就诊叫号", "取报告单", "健康百科", "满意度调查"}) {
			assertTrue(tile, texts(pages).contains(tile));
		}
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.mui_banner_indicator)).getChildCount());
		// Two module dots, one for each of the two pages counted above.
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.mui_module_indicator)).getChildCount());
	}
}
