package com.example.smartdriver.zones;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Geocoder for tests: answers the blocking getFromLocationName, which ZoneChecker calls and
 * Robolectric's own ShadowGeocoder leaves to the (absent) location service, from a table of
 * addresses; an unknown address finds nothing.
 */
@Implements(Geocoder.class)
public class AddressBookGeocoder {
    public static final Map<String, double[]> PLACES = new HashMap<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        double[] p = PLACES.get(name);
        if (p == null) return Collections.emptyList();
        Address a = new Address(Locale.ROOT);
        a.setLatitude(p[0]);
        a.setLongitude(p[1]);
        return Collections.singletonList(a);
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
