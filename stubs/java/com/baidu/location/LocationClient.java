/*
 * Stand-in for the Baidu location SDK's LocationClient, which no registry serves. start() reports, on the
 * main Looper, the position that a setting gives: the class-path resource standin/location.properties
 * (lat, lng, radius), overridden by the System properties standin.lat / standin.lng.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private static BDLocation readLocation() {
		Properties p = new Properties();
		try (InputStream in = LocationClient.class.getResourceAsStream("/standin/location.properties")) {
			if (in != null)
				p.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BDLocation location = new BDLocation();
		location.latitude = Double.parseDouble(System.getProperty("standin.lat", p.getProperty("lat", "0")));
		location.longitude = Double.parseDouble(System.getProperty("standin.lng", p.getProperty("lng", "0")));
		location.radius = Float.parseFloat(p.getProperty("radius", "0"));
		return location;
	}
}
