package calbelia.mafamily.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.melvador.android.net.HttpUtils;
import com.melvador.java.utils.TimeUtils;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;

/**
 * This phone's position from Android's LocationManager, and the address of a point from the server's
 * reverse geocoding (gpc_regeo.php, answering {"result":{"formatted_address":..}}). Each fix goes to the
 * page's listener and to the listener that reports it to the server.
 */
public class LocationUtis implements MapTag {

	private static LocationUtis instance;
	private BDLocListener bdLocListener;
	private FSLocListener fsLocListener;

	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			LocationEntity loc = new LocationEntity(SPUtils.getUID(), SPUtils.getFID(), location.getLongitude(),
					location.getLatitude(), TimeUtils.getDateTimeStr(location.getTime()), "");
			if (fsLocListener != null) {
				fsLocListener.onReceiveLocation(loc);
			}
			if (bdLocListener != null) {
				bdLocListener.onUploadLocation(loc);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public synchronized static LocationUtis getInstance() {
		if (instance == null) {
			instance = new LocationUtis();
		}
		return instance;
	}

	@Override
	public void setLocListener(BDLocListener bdLocListener) {
		this.bdLocListener = bdLocListener;
	}

	@Override
	public void setLocationListener(FSLocListener fsLocListener) {
		this.fsLocListener = fsLocListener;
	}

	/** One fix: from GPS when saving mode is off and GPS is switched on, from the network provider otherwise. */
	@Override
	public void requestLocation() {
		LocationManager lm = (LocationManager) FS.getInstance().getSystemService(Context.LOCATION_SERVICE);
		boolean gps = !SPUtils.getSavingMode() && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		lm.requestSingleUpdate(gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, listener,
				Looper.getMainLooper());
	}

	/** Where the positions come from, as the server's "Point" names it. */
	@Override
	public String getTag() {
		return "android";
	}

	@Override
	public String getAddressTag() {
		return "formatted_address";
	}

	/** The reverse geocoding gives no city. */
	@Override
	public String getMyCity() {
		return "";
	}

	@Override
	public String getAddressTagWrapper() {
		return "result";
	}

	@Override
	public void getAddrStr(double lat, double lon, HttpUtils.HttpResultCallback callback) {
		HttpUtils.startHttpGet(URLUtils.URL_API + "api/gpc_regeo.php?lat=" + lat + "&lng=" + lon, callback);
	}

	@Override
	public void getAddrStr(LocationEntity data, HttpUtils.HttpResultCallback callback) {
		getAddrStr(data.getLatitude(), data.getLongitude(), callback);
	}

	/** The centre of a reminder, in micro-degrees. */
	@Override
	public void getAddrStr(EleEntity data, HttpUtils.HttpResultCallback callback) {
		getAddrStr(Double.parseDouble(data.getLatitude()) / 1E6, Double.parseDouble(data.getLongitude()) / 1E6,
				callback);
	}
}
