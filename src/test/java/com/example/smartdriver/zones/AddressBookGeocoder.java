/*
 * Robolectric shadow of Geocoder. Its blocking getFromLocationName looks the name up in PLACES and
 * returns one Address with that latitude and longitude, or an empty list for unknown names;
 * maxResults is ignored.
 */
package com.example.smartdriver.zones;

import android.location.Address;
import android.location.Geocoder;

import java.util.*;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers the blocking getFromLocationName (Robolectric's shadow has only the callback form). */
@Implements(Geocoder.class)
public class AddressBookGeocoder {
    /**
     * Name to {latitude, longitude}. The map is static, so entries stay across tests until a test
     * clears them.
     */
    public static final Map<String, double[]> PLACES = new HashMap<>();

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        double[] p = PLACES.get(name);
        if (p == null) return Collections.emptyList();
        Address a = new Address(Locale.ROOT);
        a.setLatitude(p[0]);
        a.setLongitude(p[1]);
        return Collections.singletonList(a);
    }
}
