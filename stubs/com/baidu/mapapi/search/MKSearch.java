// Stand-in for the Baidu map SDK (2.x API) written from the app's callers: lets the app run without it.
package com.baidu.mapapi.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Geocoding service stand-in answering from a places file of lines "address<TAB>latitude<TAB>longitude"
 * (blank lines and lines starting with '#' skipped). The file is the one named by the system property
 * "baidu.places", else stubs/baidu-places.txt under the working directory, else the class-path resource
 * /baidu-places.txt. Answers come through MKSearchListener.onGetAddrResult on the main thread:
 * geocode finds the place whose address equals, contains or is contained in the one asked
 * (error ERROR_NOT_FOUND and a null result when none does); reverseGeocode names the nearest place.
 */
public class MKSearch {
	/** Error given for an address the places file does not know (or an empty places file). */
	public static final int ERROR_NOT_FOUND = 100;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** Looks up address (city is ignored); 0 when the question was taken, -1 before init. */
	public int geocode(String address, String city) {
		String wanted = address == null ? "" : address.trim();
		Place found = null;
		if (wanted.length() > 0) {
			List<Place> places = readPlaces();
			for (Place p : places) {
				if (p.address.equals(wanted)) {
					found = p;
					break;
				}
			}
			for (int i = 0; found == null && i < places.size(); i++) {
				Place p = places.get(i);
				if (p.address.contains(wanted) || wanted.contains(p.address)) {
					found = p;
				}
			}
		}
		if (found == null) {
			return answer(null, ERROR_NOT_FOUND);
		}
		MKAddrInfo info = new MKAddrInfo();
		info.type = MKAddrInfo.MK_GEOCODE;
		info.geoPt = found.point;
		return answer(info, 0);
	}

	/** Names the known place nearest to point; 0 when the question was taken, -1 before init. */
	public int reverseGeocode(GeoPoint point) {
		Place nearest = null;
		double best = Double.MAX_VALUE;
		for (Place p : readPlaces()) {
			double dLat = p.point.getLatitudeE6() - (double) point.getLatitudeE6();
			double dLon = p.point.getLongitudeE6() - (double) point.getLongitudeE6();
			double d = dLat * dLat + dLon * dLon;
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		if (nearest == null) {
			return answer(null, ERROR_NOT_FOUND);
		}
		MKAddrInfo info = new MKAddrInfo();
		info.type = MKAddrInfo.MK_REVERSEGEOCODE;
		info.geoPt = point;
		info.poiList = new ArrayList<MKPoiInfo>();
		MKPoiInfo poi = new MKPoiInfo();
		poi.address = nearest.address;
		info.poiList.add(poi);
		return answer(info, 0);
	}

	/** (sic, Baidu's name) Stops answering. */
	public void destory() {
		mListener = null;
	}

	private int answer(final MKAddrInfo info, final int error) {
		if (mListener == null) {
			return -1;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetAddrResult(info, error);
				}
			}
		});
		return 0;
	}

	private static List<Place> readPlaces() {
		List<Place> places = new ArrayList<Place>();
		InputStream in = null;
		try {
			String path = System.getProperty("baidu.places");
			File file = new File(path != null ? path : "stubs/baidu-places.txt");
			in = file.isFile() ? new FileInputStream(file) : MKSearch.class.getResourceAsStream("/baidu-places.txt");
			if (in == null) {
				return places;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				String[] parts = line.split("\t");
				if (line.trim().length() == 0 || line.startsWith("#") || parts.length < 3) {
					continue;
				}
				places.add(new Place(parts[0].trim(), new GeoPoint((int) Math.round(Double.parseDouble(parts[1].trim()) * 1e6),
						(int) Math.round(Double.parseDouble(parts[2].trim()) * 1e6))));
			}
		} catch (IOException e) {
			// unreadable file: no places
		} catch (NumberFormatException e) {
			// malformed file: the places read so far
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
		return places;
	}

	private static class Place {
		final String address;
		final GeoPoint point;

		Place(String address, GeoPoint point) {
			this.address = address;
			this.point = point;
		}
	}
}
