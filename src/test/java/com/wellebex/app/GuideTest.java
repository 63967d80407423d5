/*
 * Drives the app's hospital guide, surroundings, route, city, department, doctor and article
 * screens from the home tiles and asserts what each screen shows against the test server's data.
 * Most tests start at navigation() or HomeTest.launch, then chain open calls from one activity to
 * the next, so each step depends on the intent started by the previous one. Tests that change
 * server.data (through hospital() or put/remove) do so before launching the app, so the screens
 * are built from the altered answers. rows, screen and width read views without relying on layout,
 * and waitFor polls them until asynchronous loads finish.
 */
package com.wellebex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.webkit.WebView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.wellebex.hospitalcloudclient.activity.MainActivity;
import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.activity.BannerActivity;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.StartActivity;
import com.wellebex.lib.activity.gh.DepartmentDetailActivity;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.activity.gh.ShowDoctorListActivity;
import com.wellebex.lib.activity.hospital.CityHospitalsListActivity;
import com.wellebex.lib.activity.hospital.HospitalAroundActivity;
import com.wellebex.lib.activity.hospital.HospitalAroundListActivity;
import com.wellebex.lib.activity.hospital.HospitalFloorsActivity;
import com.wellebex.lib.activity.hospital.HospitalGuideActivity;
import com.wellebex.lib.activity.hospital.HospitalIntroActivity;
import com.wellebex.lib.activity.hospital.HospitalNavigationActivity;
import com.wellebex.lib.activity.hospital.HospitalsListActivity;
import com.wellebex.lib.activity.hospital.HosptialFloorActivity;
import com.wellebex.lib.activity.hospital.NearMapActivity;
import com.wellebex.standin.HospitalServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The hospital guide, surroundings, route guide, hospitals by city, departments, doctors, articles. */
public class GuideTest extends AppTestBase {

	/**
	 * Clicks a list row as a user would, after a 600 ms pause of real time.
	 */
	static void clickRow(AdapterView<?> list, int position) throws InterruptedException {
		Thread.sleep(600);
		// No row view is passed, and the position doubles as the row id, so item-click listeners
		// that read only the position or id still work.
		list.performItemClick(null, position, position);
	}

	/** The texts of every row of a list, laid out or not. */
	static String rows(AdapterView<?> list) {
		// Builds each row with a fresh getView, so rows off screen are included too; for example a
		// four-row list gives four segments, each ended by '|'.
		StringBuilder sb = new StringBuilder();
		// The adapter is checked on every pass, so a list with no adapter yields an empty string
		// instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('|');
		return sb.toString();
	}

	/**
	 * Collects every text under the activity's content view, which lets assertions test
	 * whole-screen text with contains.
	 */
	static String screen(Activity a) {
		return texts(a.findViewById(android.R.id.content));
	}

	/**
	 * Returns 0 until the image holds a BitmapDrawable, so waitFor keeps polling until a real
	 * bitmap of the expected width is set.
	 */
	static int width(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	/**
	 * Both the route guide and the nearby-place map keep their MapView as the first child of the
	 * same holder id; any other first child makes the cast fail.
	 */
	static BaiduMap map(Activity a) {
		LinearLayout holder = a.findViewById(R.id.hospital_guide_map_view);
		return ((MapView) holder.getChildAt(0)).getMap();
	}

	static List<Overlay> overlays(Activity a) {
		return map(a).getOverlays();
	}

	/**
	 * Returns the first hospital of the test server's data, the one these tests change before the
	 * app asks for it.
	 */
	JSONObject hospital() {
		return server.data.optJSONArray("hospitals").optJSONObject(0);
	}

	/**
	 * Opens the hospital navigation screen from the home screen's hospital tile; the tile id comes
	 * from the UI kit's R class, not the app's.
	 */
	private HospitalNavigationActivity navigation() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		click(main, com.wellebex.medclientuikit.R.id.mui_module_hospital);
		return open(main, HospitalNavigationActivity.class);
	}

	@Test
	public void navigationShowsHospitalFloorsAndPlan() throws Exception {
		HospitalNavigationActivity nav = navigation();
		String s = screen(nav);
		assertTrue(s, s.contains("云杉中医院"));
		assertTrue(s, s.contains("地址:沈阳市和平区云杉路18号"));
		assertTrue(s, s.contains("线路:公交123路"));
		assertTrue(s, s.contains("电话:024-12345678,024-12345679"));
		ImageView logo = nav.findViewById(R.id.hospital_intro_head_image);
		// Polling by bitmap width tells the downloaded logo (64 wide) apart from the layout's
		// placeholder.
		waitFor(() -> width(logo) == 64); // hospital_logo.png, not the layout's 80x60 placeholder

		// The floors screen waits for its own text, because the floor list arrives asynchronously
		// after the screen opens.
		clickHandledAfterPause(nav, R.id.floor_navigation_rel);
		HospitalFloorsActivity floors = open(nav, HospitalFloorsActivity.class);
		waitFor(() -> screen(floors).contains("门诊楼3层"));
		s = screen(floors);
		assertTrue(s, s.contains("名中医馆") && s.contains("综合楼2层"));
		assertFalse(s, s.contains("治未病中心"));

		clickHandledAfterPause(floors, R.id.header_right_button);
		HosptialFloorActivity plan = open(floors, HosptialFloorActivity.class);
		ImageView image = plan.findViewById(R.id.scr_floor_image);
		waitFor(() -> width(image) == 160); // planegraph.png
	}

	@Test
	public void hospitalWithoutLocationOrPlanSaysSo() throws Exception {
		// Both fields are removed before navigation() so the very first answer the app receives
		// already lacks them.
		hospital().remove("location");
		hospital().remove("planegraph");
		HospitalNavigationActivity nav = navigation();
		assertEquals("医院没有位置信息！", ShadowToast.getTextOfLatestToast());
		// The map row is then tried directly: performClick returns false when no click listener
		// ran, so the assertion shows no handler was attached to it.
		Thread.sleep(600);
		assertFalse(nav.findViewById(R.id.map_navigation_rel).performClick());
		clickHandledAfterPause(nav, R.id.floor_navigation_rel);
		HospitalFloorsActivity floors = open(nav, HospitalFloorsActivity.class);
		clickHandledAfterPause(floors, R.id.header_right_button);
		assertEquals("医院没有平面导航图！", ShadowToast.getTextOfLatestToast());
		// No activity is started once the missing-plan toast has been shown.
		assertNull(nextStarted(floors));
	}

	@Test
	public void surroundingsListPlacesAndOpenTheMap() throws Exception {
		HospitalNavigationActivity nav = navigation();
		clickHandledAfterPause(nav, R.id.around_navigation_rel);
		HospitalAroundActivity around = open(nav, HospitalAroundActivity.class);
		ListView kinds = around.findViewById(R.id.hospital_around_list_view);
		// The four place kinds are fixed rows, each ended by a newline from texts and by the '|'
		// from rows.
		assertEquals("停车场\n|酒店\n|银行\n|加油站\n|", rows(kinds));

		clickRow(kinds, 0);
		HospitalAroundListActivity places = open(around, HospitalAroundListActivity.class);
		ListView list = places.findViewById(R.id.hospital_around_list_view);
		// The places list is filled asynchronously, so the adapter is awaited before rows are
		// read.
		waitFor(() -> list.getAdapter() != null);
		String s = rows(list);
		assertTrue(s, s.startsWith("医院地下停车场\n医院院内地下一层\n"));
		assertTrue(s, s.contains("长江街公共停车场") && s.contains("黄河大街立体停车场"));
		// A parking place in the data lies too far from the hospital, so its absence shows that
		// places are filtered by distance.
		assertFalse(s, s.contains("北站广场停车场")); // 1.5 km away
		assertFalse(s, s.contains("酒店"));

		// Row 1 is the second parking place; its map must carry exactly one marker with that
		// place's title and coordinates.
		clickRow(list, 1);
		NearMapActivity near = open(places, NearMapActivity.class);
		List<Overlay> marks = overlays(near);
		assertEquals(1, marks.size());
		Marker m = (Marker) marks.get(0);
		assertEquals("长江街公共停车场", m.getTitle());
		assertEquals(41.8092, m.getPosition().latitude, 1e-9);
		assertEquals(123.4355, m.getPosition().longitude, 1e-9);
		assertTrue(screen(near).contains("长江街公共停车场"));
	}

	@Test
	public void surroundingsOfAHospitalWithoutCoordinatesSaySo() throws Exception {
		// Only the latitude is removed, so the location object still exists but is incomplete,
		// which the surroundings list also treats as no location.
		hospital().getJSONObject("location").remove("latitude");
		HospitalNavigationActivity nav = navigation();
		clickHandledAfterPause(nav, R.id.around_navigation_rel);
		HospitalAroundActivity around = open(nav, HospitalAroundActivity.class);
		clickRow(around.findViewById(R.id.hospital_around_list_view), 0);
		HospitalAroundListActivity places = open(around, HospitalAroundListActivity.class);
		assertEquals("医院没有位置信息！", ShadowToast.getTextOfLatestToast());
		// A null adapter shows that the list was never filled after the toast.
		assertNull(((ListView) places.findViewById(R.id.hospital_around_list_view)).getAdapter());
	}

	@Test
	public void routeGuideByCarTransitAndWalking() throws Exception {
		HospitalNavigationActivity nav = navigation();
		clickHandledAfterPause(nav, R.id.map_navigation_rel);
		HospitalGuideActivity guide = open(nav, HospitalGuideActivity.class);
		assertEquals("云杉中医院", ((Marker) overlays(guide).get(0)).getTitle());
		// The route buttons are clicked only once the map has location data, which the route uses
		// as its starting point.
		waitFor(() -> map(guide).getLocationData() != null);
		// Car, transit and walking buttons are each checked to give a start marker and an end
		// marker at the hospital's coordinates.
		for (int id : new int[] {R.id.hospital_guide_car_button, R.id.hospital_guide_bus_button, R.id.hospital_guide_walk_button}) {
			clickHandledAfterPause(guide, id);
			waitFor(() -> overlays(guide).size() == 2);
			Marker start = (Marker) overlays(guide).get(0), end = (Marker) overlays(guide).get(1);
			assertEquals(41.7890, start.getPosition().latitude, 1e-9);
			assertEquals(41.8060, end.getPosition().latitude, 1e-9);
			assertEquals(123.4320, end.getPosition().longitude, 1e-9);
		}
	}

	@Test
	public void hospitalsByCity() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		ListView drawer = main.findViewById(R.id.mui_leftdrawer);
		int settings = 0;
		// Scans the drawer's items for the settings label; a drawer without that label runs past
		// the end and throws.
		while (!"设置".equals(drawer.getAdapter().getItem(settings)))
			settings++;
		// The settings row opens StartActivity, whose more-hospitals button leads to the hospital
		// list.
		clickRow(drawer, settings);
		StartActivity more = open(main, StartActivity.class);
		clickHandledAfterPause(more, R.id.scr_more_hospitals);
		HospitalsListActivity list = open(more, HospitalsListActivity.class);
		ListView hospitals = list.findViewById(R.id.list_hospitals_id);
		waitFor(() -> hospitals.getAdapter() != null);
		assertTrue(rows(hospitals), rows(hospitals).contains("云杉中医院南院"));
		// The first city's list must have exactly two hospitals, one of them the south branch.
		assertEquals(2, hospitals.getAdapter().getCount());
		assertEquals("沈阳", text(list, R.id.header_right_button));

		clickHandledAfterPause(list, R.id.header_right_button);
		CityHospitalsListActivity cities = open(list, CityHospitalsListActivity.class);
		clickRow(cities.findViewById(R.id.scr_list), 1);
		HospitalsListActivity dalian = open(cities, HospitalsListActivity.class);
		assertEquals("大连", text(dalian, R.id.header_right_button));
		// Choosing a city opens a new list for it and finishes the old one, so only one hospital
		// list stays on the stack.
		assertTrue(list.isFinishing());
		ListView dl = dalian.findViewById(R.id.list_hospitals_id);
		waitFor(() -> dl.getAdapter() != null);
		String s = rows(dl);
		assertTrue(s, s.contains("海湾人民医院") && s.contains("滨海中西医结合医院") && !s.contains("云杉"));

		clickRow(dl, 0);
		HospitalIntroActivity intro = open(dalian, HospitalIntroActivity.class);
		s = screen(intro);
		assertTrue(s, s.contains("海湾人民医院（三级甲等）"));
		assertTrue(s, s.contains("地址：大连市中山区海湾路9号"));
		assertTrue(s, s.contains("0411-82000002"));
		assertTrue(s, s.contains("海湾人民医院是大连市的综合性医院。"));
	}

	@Test
	public void specialDepartmentsOpenTheirIntroduction() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_specialdep);
		DepartmentListActivity2 deps = open(main, DepartmentListActivity2.class);
		assertTrue(screen(deps).contains("医院介绍"));
		ListView list = deps.findViewById(R.id.scr_list);
		String s = rows(list);
		// The departments list must begin with these two departments and hold seven rows; row 3
		// opens the pediatric department's detail.
		assertTrue(s, s.startsWith("名中医馆\n|中医内科\n|"));
		assertEquals(7, list.getAdapter().getCount());
		clickRow(list, 3);
		DepartmentDetailActivity detail = open(deps, DepartmentDetailActivity.class);
		s = screen(detail);
		assertTrue(s, s.contains("儿科") && s.contains("小儿推拿"));
	}

	@Test
	public void famousDoctorsListTheirDepartmentAndProfile() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_famouse);
		ShowDoctorListActivity docs = open(main, ShowDoctorListActivity.class);
		ListView list = docs.findViewById(R.id.cate_list);
		String s = rows(list);
		assertTrue(s, s.startsWith("周明远\n主任医师\n名中医馆\n"));
		// The famous-doctor list holds only doctors of the famous-doctor department, so the
		// internal medicine department name must not appear.
		assertFalse(s, s.contains("中医内科"));

		clickHandledAfterPause(docs, R.id.header_right_button);
		DepartmentDetailActivity dept = open(docs, DepartmentDetailActivity.class);
		// The header button opens the detail of the doctors' own department, checked by a phrase
		// from its introduction.
		assertTrue(screen(dept).contains("名中医馆汇集本院国家级、省级名老中医"));

		clickRow(list, 0);
		DoctorBriefActivity brief = open(docs, DoctorBriefActivity.class);
		s = screen(brief);
		assertTrue(s, s.contains("周明远医生"));
		assertTrue(s, s.contains("从事中医临床工作四十余年"));
	}

	@Test
	public void healthArticlesOpenTheirPages() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		View tile = main.findViewById(R.id.mui_module_healthpedia);
		assertNotNull(tile);
		tile.performClick();
		KnowledgeMainActivity know = open(main, KnowledgeMainActivity.class);
		ListView list = know.findViewById(R.id.scr_list);
		String s = rows(list);
		assertTrue(s, s.startsWith("夏季养生要点\n"));
		// Three articles are listed while a news item is left out, so the list keeps only health
		// articles.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(s, s.contains("手机客户端上线"));
		clickRow(list, 1);
		BannerActivity page = open(know, BannerActivity.class);
		WebView web = page.findViewById(R.id.scr_banner_web);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "articles/h2.html", url);
		// The loaded page is fetched from the server over HTTP to check the body it actually
		// serves.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			String html = new String(in.readAllBytes(), "UTF-8");
			assertTrue(html, html.contains("什么是三伏贴") && html.contains("三伏天将药物贴敷于特定穴位"));
		}
	}

	@Test
	public void emptyAnswersSaySo() throws Exception {
		// Empty arrays replace doctors and articles before launch, so both screens receive empty
		// answers.
		server.data.put("doctors", new org.json.JSONArray());
		server.data.put("articles", new org.json.JSONArray());
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_famouse);
		ShowDoctorListActivity docs = open(main, ShowDoctorListActivity.class);
		assertEquals("该科室没有医生数据！", ShadowToast.getTextOfLatestToast());
		// The two screens treat an empty answer differently: the doctor list keeps no adapter,
		// while the article list has an adapter with zero rows.
		assertNull(((ListView) docs.findViewById(R.id.cate_list)).getAdapter());
		click(main, R.id.mui_module_healthpedia);
		KnowledgeMainActivity know = open(main, KnowledgeMainActivity.class);
		assertEquals("暂无健康百科文章！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) know.findViewById(R.id.scr_list)).getAdapter().getCount());
	}

	@Test
	public void refusalsAndNetworkFailuresShowTheMessage() throws Exception {
		MainActivity main = HomeTest.launch(context).get();
		click(main, R.id.mui_module_specialdep);
		DepartmentListActivity2 deps = open(main, DepartmentListActivity2.class);
		// The department is removed after the list was loaded, so row 0 still shows it but the
		// server refuses the detail request.
		server.data.optJSONArray("departments").remove(0);
		// Clears earlier toasts so waitForToast returns the refusal, not a message left from
		// before.
		ShadowToast.reset();
		clickRow(deps.findViewById(R.id.scr_list), 0);
		assertEquals("科室不存在", waitForToast());
		assertNull(nextStarted(deps));

		// With the server stopped, the hospital tile's request fails and the home screen starts
		// nothing.
		server.stop();
		click(main, com.wellebex.medclientuikit.R.id.mui_module_hospital);
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted(main));
		server = HospitalServer.start(0); // for stopServer
	}
}
