/*
 * Stand-in for the location SDK's client (the SDK, a device service, is not to be had). It
 * takes fixes from Android's LocationManager (last known and updates) and hands them to the
 * registered listeners on the main thread as GPS-type BDLocations: once a start or a
 * requestLocation, or every scan span when the option's span is 1000 ms or more. No fix, no
 * callback; a missing location permission means no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    /** A fix is owed to the listeners: set by start and requestLocation. */
    private boolean pending;
    private Location latest;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latest = location;
            if (pending) {
                deliver();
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

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (started && option.getScanSpan() >= 1000) {
                if (latest != null) {
                    deliver();
                }
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    /** May be called from any thread; the work runs on the main thread. */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                pending = true;
                for (String provider : PROVIDERS) {
                    try {
                        locationManager.requestLocationUpdates(provider, 1000, 0, updates, Looper.getMainLooper());
                        Location known = locationManager.getLastKnownLocation(provider);
                        if (known != null && (latest == null || known.getTime() > latest.getTime())) {
                            latest = known;
                        }
                    } catch (SecurityException | IllegalArgumentException e) {
                        // no permission or no such provider: no fix from it
                    }
                }
                if (latest != null) {
                    deliver();
                }
                handler.removeCallbacks(tick);
                handler.postDelayed(tick, Math.max(option.getScanSpan(), 1000));
            }
        });
    }

    public void stop() {
        started = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    return;
                }
                pending = false;
                handler.removeCallbacks(tick);
                locationManager.removeUpdates(updates);
            }
        });
    }

    public void requestLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                pending = true;
                if (latest != null) {
                    deliver();
                }
            }
        });
    }

    private void deliver() {
        pending = false;
        // Every fix is typed GPS here, whichever provider gave it; the SDK types network fixes
        // 161.
        BDLocation fix = new BDLocation(BDLocation.TypeGpsLocation, latest.getLongitude(), latest.getLatitude(),
                latest.getBearing(), latest.getSpeed());
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }
}
