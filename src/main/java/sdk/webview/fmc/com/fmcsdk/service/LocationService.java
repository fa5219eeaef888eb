package sdk.webview.fmc.com.fmcsdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldalio.uniplugin.ifmmodule.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import sdk.webview.fmc.com.fmcsdk.activity.H5Activity;
import sdk.webview.fmc.com.fmcsdk.base.UserApi;
import sdk.webview.fmc.com.fmcsdk.bean.GPSBean;
import sdk.webview.fmc.com.fmcsdk.bean.H5UploadImage;
import sdk.webview.fmc.com.fmcsdk.util.GsonUtil;
import sdk.webview.fmc.com.fmcsdk.util.Url;
import sdk.webview.fmc.com.fmcsdk.util.UserHelper;
import sdk.webview.fmc.com.fmcsdk.util.XLog;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.observer.ApiFactory;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBus;
import sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber.RxBusSubscriber;
import sdk.webview.fmc.com.fmcsdk.view.GetGps;
import sdk.webview.fmc.com.fmcsdk.view.GetGpsSuccEvent;
import sdk.webview.fmc.com.fmcsdk.view.GetLongAndLatEvent;

/**
 * Records the device position every {@code gpsTime} ms (String extra, default 60000): the newest
 * fix of the GPS and network providers is stored as pref LON_LAT_DESC (GPSBean JSON), posted to
 * /uc/staff/recordGps and announced with GetGpsSuccEvent on the main thread. While it waits for
 * its first fix the GetGps overlay shows "locating"; the fix turns it into a tick and removes it.
 * It stops itself on the logout event (H5UploadImage "LOGOUT_CLOSE_GPS").
 */
public class LocationService extends Service implements LocationListener {
    private static final String TAG = "LocationService";
    private static final String LON_LAT_DESC = "LON_LAT_DESC";
    /**
     * The floating "locating" overlay of the running service, null when none could be shown
     * (no overlay permission) or the service is stopped. BaseActivity pauses and resumes its timers.
     */
    public static GetGps getGps;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> providers = new ArrayList<>();
    private LocationManager locationManager;
    private Subscription logout;
    private Subscription pending;
    private Location fix;
    private boolean located;
    private long period = 60000;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Location newest = fix;
            for (String provider : providers) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                        newest = last;
                    }
                } catch (SecurityException e) {
                    XLog.d(TAG, "no location permission: " + e.getMessage());
                }
            }
            if (newest != null) {
                record(newest);
            }
            handler.removeCallbacks(this);
            handler.postDelayed(this, period);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // "" (not absent) tells H5Activity to wait for this run's fix (getLongAndLat, GPS panel).
        prefs().edit().putString(LON_LAT_DESC, "").apply();
        try {
            getGps = new GetGps(this);
        } catch (RuntimeException e) {
            XLog.d(TAG, "no GPS overlay: " + e.getMessage());
        }
        logout = RxBus.getDefault().toObservable(H5UploadImage.class).subscribe(new RxBusSubscriber<H5UploadImage>() {
            @Override
            public void receive(H5UploadImage event) {
                if ("LOGOUT_CLOSE_GPS".equals(event.getUploadImageType())) {
                    stopSelf();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            period = Math.max(1000, Long.parseLong(intent.getStringExtra("gpsTime").trim()));
        } catch (RuntimeException e) {
            XLog.d(TAG, "gpsTime missing or not a number, keeping " + period);
        }
        locationManager.removeUpdates(this);
        providers.clear();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                providers.add(provider);
                try {
                    locationManager.requestLocationUpdates(provider, period, 0, this, Looper.getMainLooper());
                } catch (SecurityException e) {
                    XLog.d(TAG, "no location permission: " + e.getMessage());
                }
            }
        }
        handler.post(tick);
        return START_REDELIVER_INTENT;
    }

    /**
     * Keeps the newest fix for the next tick; the first fix of the run is recorded at once.
     */
    @Override
    public void onLocationChanged(Location location) {
        fix = location;
        if (!located) {
            tick.run();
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

    /**
     * Describes the fix off the main thread (the geocoder may block), then publishes it on it.
     */
    private void record(final Location location) {
        if (pending != null) {
            pending.unsubscribe();
        }
        pending = Observable.fromCallable(() -> describe(location))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publish, e -> XLog.d(TAG, "fix not recorded: " + e));
    }

    /**
     * Position is the geocoder's address when it has one, else "lat,lon".
     */
    private GPSBean describe(Location location) {
        GPSBean bean = new GPSBean();
        bean.sLat = String.valueOf(location.getLatitude());
        bean.sLon = String.valueOf(location.getLongitude());
        bean.Position = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
        try {
            List<Address> found = Geocoder.isPresent()
                    ? new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    text.append(address.getAddressLine(i));
                }
                if (text.length() > 0) {
                    bean.Position = text.toString();
                }
            }
        } catch (Exception e) {
            XLog.d(TAG, "no address: " + e.getMessage());
        }
        return bean;
    }

    private void publish(GPSBean bean) {
        String json = GsonUtil.getGsonInstance().toJson(bean);
        prefs().edit().putString(LON_LAT_DESC, json).apply();
        if (!located) {
            located = true;
            if (getGps != null) {
                getGps.setPcText(R.string.gps_getting_result);
                getGps.setTextAndHide(R.string.icon_check);
            }
        }
        RxBus.getDefault().send(new GetGpsSuccEvent());
        if (H5Activity.getLongAndLatFlag) {
            H5Activity.getLongAndLatFlag = false;
            RxBus.getDefault().send(new GetLongAndLatEvent());
        }
        ApiFactory.getFactory().create(UserApi.class)
                .sendRecordGps(prefs().getString("base_address_url", "") + Url.RECORD_GPS, "XMLHttpRequest", UserHelper.getToken(),
                        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .subscribeOn(Schedulers.io())
                .subscribe(data -> XLog.d(TAG, "recordGps: " + data.getStatus()), e -> XLog.d(TAG, "recordGps failed: " + e));
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        locationManager.removeUpdates(this);
        logout.unsubscribe();
        if (pending != null) {
            pending.unsubscribe();
        }
        if (getGps != null) {
            getGps.setDestroy();
            getGps = null;
        }
        // Without a fix this run, H5Activity gets its placeholder instead of waiting on.
        if (prefs().getString(LON_LAT_DESC, "").isEmpty()) {
            prefs().edit().remove(LON_LAT_DESC).apply();
            if (H5Activity.getLongAndLatFlag) {
                H5Activity.getLongAndLatFlag = false;
                RxBus.getDefault().send(new GetLongAndLatEvent());
            }
        }
    }
}
