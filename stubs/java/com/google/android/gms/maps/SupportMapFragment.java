// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment, named by the <fragment>
// tag of activity_update_delivery_address. The real class ships with Google Play services
// (play-services-maps), which is not served to this build. This one shows an empty View and hands
// a stand-in GoogleMap to getMapAsync's callbacks on the main looper, as the real one does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A fragment holding one GoogleMap. */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SupportMapFragment() {
    }

    /**
     * Posts {@code callback.onMapReady(map)} to the main looper, so it always runs after the
     * caller returns (e.g. after the activity's onCreate). Callbacks not yet run when the fragment
     * is destroyed are dropped. Every call gets the same GoogleMap.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** Not in the real API: the map this fragment hands out, so tests can drive it. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
