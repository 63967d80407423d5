/*
 * Stand-in for the Baidu search SDK's PoiSearch, which no registry serves. searchNearby answers, on the
 * main Looper, from the class-path data file standin/pois.json: the places whose name holds the keyword
 * and that lie within the radius of the centre, nearest first.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the Baidu SDK, which sends the query to its online service, this reads and filters
	 * the whole data file on the calling thread before posting the result, and it returns true for
	 * every call.
	 */
	public boolean searchNearby(final PoiNearbySearchOption option) {
		final PoiResult result = new PoiResult();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : readPois()) {
			if ((option.keyword == null || poi.name.contains(option.keyword))
					&& DistanceUtil.getDistance(option.location, poi.location) <= option.radius)
				found.add(poi);
		}
		found.sort(Comparator.comparingDouble(p -> DistanceUtil.getDistance(option.location, p.location)));
		if (found.isEmpty())
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		else
			result.pois = found;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static List<PoiInfo> readPois() {
		List<PoiInfo> pois = new ArrayList<PoiInfo>();
		try (InputStream in = PoiSearch.class.getResourceAsStream("/standin/pois.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				PoiInfo poi = new PoiInfo();
				poi.name = o.getString("name");
				poi.address = o.getString("address");
				poi.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
				pois.add(poi);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pois;
	}
}
