/*
 * Wraps a Baidu LocationClient as a lazily built singleton that takes one location fix on request.
 * startLocation registers the listener, applies the options and starts the client. When a fix
 * arrives, its coordinates are written to ProfileConstants, along with a province and city label
 * for network fixes, and the client is stopped again.
 */
package com.alsania.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                ProfileConstants.latitude = location.getLatitude();
                ProfileConstants.longitude = location.getLongitude();
                // The label is only updated for network-based fixes that report a province.
                // Otherwise the previous emptyText is kept.
                if (location.getLocType() == BDLocation.TypeNetWorkLocation && location.getProvince() != null) {
                    String provice = location.getProvince();
                    String city = location.getCity();
                    // Calls equals on the province, which is non-null here. When province
                    // and city are the same, the name is shown once.
                    if (!provice.equals(city)) {
                        ProfileConstants.emptyText = provice + " " + city;
                    } else {
                        ProfileConstants.emptyText = provice;
                    }
                }
                // Stopping after the first fix unregisters the listener, so a later fix needs
                // another startLocation call.
                LocationHelper.this.stopLocation();

            }
        }

        @Override
        public void onReceivePoi(BDLocation location) {
            LocationHelper.this.stopLocation();
        }
    }

    private static String apiKey = "YOUR_BAIDU_LOCATION_AK";
    private static LocationHelper instance = null;
    private LocationClient locationClient = null;

    private static Context appContext;

    private LocationReceiver locationListener = new LocationReceiver();
    static boolean isFirstLocate = true;

    private LocationHelper() {
        // Relies on getInstance having stored appContext beforehand, which it always does before
        // constructing.
        locationClient = new LocationClient(appContext);
        locationClient.setAK(apiKey);
    }

    public static LocationHelper getInstance(Context context) {
        // The context is overwritten on every call, but the client keeps the context from the
        // first call, when the singleton was built.
        appContext = context;
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 是否打开gps
        option.setCoorType("bd09ll");
        option.setPoiExtraInfo(true);
        option.setAddrType("all");
        option.setScanSpan(0);
        option.setPoiNumber(10);
        option.disableCache(true);
        locationClient.setLocOption(option);
    }

    public void stopLocation() {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
    }

    public void startLocation() {
        locationClient.registerLocationListener(locationListener);
        // Options are set after registering and before start, so every start uses the same
        // configuration.
        setLocationOption();
        locationClient.start();
    }

}
