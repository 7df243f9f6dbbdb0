/*
 * Declares what a location provider must offer: callers register listeners, trigger
 * requestLocation, and read the stored tag, address and city strings.
 */
package calbelia.mafamily.utils;

import com.melvador.android.net.HttpUtils;

import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;

public interface MapTag {
	
	public abstract void setLocListener(BDLocListener bdLocListener);
	
	public abstract void setLocationListener(FSLocListener fsLocListener);
	
	public abstract void requestLocation();
	
	public abstract String getTag();
	
	public abstract String getAddressTag();
	
	public abstract String getMyCity();
	
	public abstract String getAddressTagWrapper();
	
	/**
	 * Each overload resolves an address from raw coordinates, a LocationEntity or an EleEntity;
	 * the result arrives on the callback rather than as a return value.
	 */
	public abstract void getAddrStr(double lat, double lon, final HttpUtils.HttpResultCallback callback);
	public abstract void getAddrStr(LocationEntity data, final HttpUtils.HttpResultCallback callback);
	public abstract void getAddrStr(EleEntity data, final HttpUtils.HttpResultCallback callback);
	
	/**
	 * Each listener receives a LocationEntity, through onUploadLocation or onReceiveLocation,
	 * after a location arrives.
	 */
	public interface BDLocListener {
		public void onUploadLocation(LocationEntity locDataFromMap);
	}

	public interface FSLocListener {
		public void onReceiveLocation(LocationEntity locDataOfMe);
	}
}
