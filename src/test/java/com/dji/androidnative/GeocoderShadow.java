/*
 * Robolectric shadow of Geocoder whose reverse lookup returns the entries of PLACES that sit at
 * exactly the queried coordinates.
 */
package com.dji.androidnative;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Answers a reverse geocode with the known addresses that stand at exactly that place. */
@Implements(Geocoder.class)
public class GeocoderShadow {

    /**
     * Static and never cleared here, so entries added by a test are not removed by this class.
     */
    static final List<Address> PLACES = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : PLACES) {
            // Coordinates must match as doubles exactly; at most maxResults matches are returned,
            // in list order.
            if (place.getLatitude() == latitude && place.getLongitude() == longitude && found.size() < maxResults) {
                found.add(place);
            }
        }
        return found;
    }
}
