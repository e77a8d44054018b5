/*
 * Turns the newest last-known fix from Android's enabled providers, plus any geocoded address,
 * into a BDLocation for the registered listeners.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the location SDK's client (a location service on a device, not to be had here):
 * start() hands the last known fix of Android's LocationManager, as a BDLocation, to each listener.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Unlike the SDK, which delivers fixes later from its own service, this calls listeners inside
     * start(), once, or never when no fix is found.
     */
    public void start() {
        BDLocation fix = lastFix();
        if (fix != null) {
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(fix);
            }
        }
    }

    /** start() hands its fix at once: nothing keeps running to stop */
    public void stop() {
    }

    private BDLocation lastFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (best == null) {
            return null;
        }
        BDLocation fix = new BDLocation();
        fix.latitude = best.getLatitude();
        fix.longitude = best.getLongitude();
        fix.radius = best.getAccuracy();
        fix.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.networkLocationType = best.getProvider();
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.latitude, fix.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                fix.addrStr = address.getAddressLine(0);
                fix.province = address.getAdminArea();
                fix.city = address.getLocality();
                fix.district = address.getSubLocality();
                fix.street = address.getThoroughfare();
                fix.streetNumber = address.getSubThoroughfare();
                fix.cityCode = address.getPostalCode();
            }
        } catch (Exception e) {
            // 没有地址信息时只有经纬度
        }
        return fix;
    }
}
