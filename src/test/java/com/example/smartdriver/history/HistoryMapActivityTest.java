/*
 * Robolectric test of the history map, with addresses resolved by the AddressBookGeocoder shadow
 * from its PLACES table. It records six offers at two places, saves one no-go zone, and opens the
 * map for the current weekday and three-hour band. It then reads the map's private shapes list and
 * clouds map by reflection. Last, it taps a zone label and a lone place for their toasts, and
 * walks the platform, weekday and period filters to an empty map and back.
 */
package com.example.smartdriver.history;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.OfferData;
import com.example.smartdriver.zones.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddressBookGeocoder.class)
public class HistoryMapActivityTest {
    HistoryMapActivity map;

    /**
     * Reads the activity's private map field, then that object's shapes list, keeping only items
     * of the given class in list order.
     */
    List<Object> shapes(Class<?> type) {
        List<Object> found = new ArrayList<>();
        for (Object s : (List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(map, "map"), "shapes")) {
            if (type.isInstance(s)) found.add(s);
        }
        return found;
    }

    /**
     * The projection turns the point into screen pixels, and the tap is sent to the map fragment's
     * view there.
     */
    void tapAt(LatLng point) {
        GoogleMap googleMap = ReflectionHelpers.getField(map, "map");
        Point p = googleMap.getProjection().toScreenLocation(point);
        OfferRun.tap(map.getSupportFragmentManager().findFragmentById(R.id.historyMapFragment).getView(), p.x, p.y);
    }

    /**
     * Alpha goes in the top byte over the colour's low 24 bits, so the resource's own alpha is
     * dropped: alpha 95 (0x5F) with RGB 0x123456 gives 0x5F123456.
     */
    static int cloudKey(Application app, int alpha, int color) {
        return (alpha << 24) | (ContextCompat.getColor(app, color) & 0xFFFFFF);
    }

    @Test
    public void mapShowsTheOffersByPlaceWithFiltersZonesAndTaps() {
        Application app = RuntimeEnvironment.getApplication();
        OfferRun.resetLedger(app);
        ZoneStore.INSTANCE.clear();
        // The first place lies inside these three points, so the zone's label covers its five
        // offers.
        ZoneStore.INSTANCE.upsert(app, new NoGoZone("z1", "Baixa", Arrays.asList(new GeoPointLL(38.70, -9.15),
                new GeoPointLL(38.70, -9.13), new GeoPointLL(38.72, -9.13)), true, 0L, ZoneMode.BOTH));
        AddressBookGeocoder.PLACES.put("Rua Augusta 10", new double[]{38.71049, -9.13731});
        AddressBookGeocoder.PLACES.put("Rua Longe 1", new double[]{38.80049, -9.33731});
        OfferData[] offers = new OfferData[6];
        // Five offers at 20 to 28 per hour at one place, one at 10 per hour far off.
        for (int i = 0; i < 5; i++) offers[i] = OfferRun.bolt((10 + i) + ",00 €", "1", "5", "5", "25", "Rua Augusta 10", null);
        offers[5] = OfferRun.bolt("5,00 €", "1", "5", "5", "25", "Rua Longe 1", null);
        OfferRun.record(app, offers);
        Calendar now = Calendar.getInstance();
        map = Robolectric.buildActivity(HistoryMapActivity.class, new Intent()
                .putExtra("extra_band", now.get(Calendar.HOUR_OF_DAY) / 3)
                .putExtra("extra_weekday", now.get(Calendar.DAY_OF_WEEK))).setup().get();
        OfferRun.awaitLoads();

        Map<Integer, ?> clouds = ReflectionHelpers.getField(map, "clouds");
        // One cloud per place: the five-offer place at alpha 205 in the success colour, the single
        // far offer at alpha 95 in the incomplete colour.
        assertEquals(2, shapes(GroundOverlay.class).size());
        assertTrue(clouds.containsKey(cloudKey(app, 205, R.color.colorSuccess)));
        assertTrue(clouds.containsKey(cloudKey(app, 95, R.color.colorIncomplete)));
        // One polygon for the zone and one marker, its label.
        assertEquals(1, shapes(Polygon.class).size());
        List<Object> labels = shapes(Marker.class);
        assertEquals(1, labels.size());
        tapAt(((Marker) labels.get(0)).getPosition());
        // The five rates are 20, 22, 24, 26 and 28 per hour, so the median is 24.00.
        assertEquals(app.getString(R.string.map_zone_info, 5, "24.00 €"), ShadowToast.getTextOfLatestToast());
        tapAt(new LatLng(38.80049, -9.33731));
        // The far place has one offer, which gives the few-offers text.
        assertEquals(app.getString(R.string.map_cell_info_few, 1), ShadowToast.getTextOfLatestToast());

        map.findViewById(R.id.btnUber).performClick();
        // No Uber offers were recorded, so the filter leaves nothing to show.
        assertEquals(View.VISIBLE, map.findViewById(R.id.emptyState).getVisibility());
        map.findViewById(R.id.btnAllPlatforms).performClick();
        ViewGroup days = map.findViewById(R.id.weekdayBar);
        // Chips run Monday first: the next day's, tapped again to clear it.
        days.getChildAt((now.get(Calendar.DAY_OF_WEEK) + 6) % 7).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.emptyState).getVisibility());
        days.getChildAt((now.get(Calendar.DAY_OF_WEEK) + 6) % 7).performClick();
        ViewGroup periods = map.findViewById(R.id.periodBar);
        // Four period chips of six hours: hour / 6 picks the current one and + 1 mod 4 the next,
        // so at 22:00 the chips are 3 and 0.
        periods.getChildAt((now.get(Calendar.HOUR_OF_DAY) / 6 + 1) % 4).performClick();
        assertEquals(View.VISIBLE, map.findViewById(R.id.emptyState).getVisibility());
        periods.getChildAt(now.get(Calendar.HOUR_OF_DAY) / 6).performClick();
        assertEquals(View.GONE, map.findViewById(R.id.emptyState).getVisibility());
    }
}
