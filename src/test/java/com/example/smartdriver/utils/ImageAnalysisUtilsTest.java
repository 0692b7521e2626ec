package com.example.smartdriver.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageAnalysisUtilsTest {
    final ImageAnalysisUtils analysis = new ImageAnalysisUtils();

    /** OCR lines as the recognizer returns them: text, left, top, right, bottom, ... */
    static Text text(Object... lines) {
        List<Text.Line> found = new ArrayList<>();
        // The loop steps five entries per line, so the argument count must be a multiple of five,
        // or the last tuple reads past the array.
        for (int i = 0; i < lines.length; i += 5) {
            // The coordinates arrive as boxed Integers, and the cast to int unboxes them.
            Rect box = new Rect((int) lines[i + 1], (int) lines[i + 2], (int) lines[i + 3], (int) lines[i + 4]);
            found.add(new Text.Line((String) lines[i], box, Collections.emptyList()));
        }
        // All lines go into one block with empty text and an empty rectangle, so the results
        // depend only on the line texts and boxes.
        return new Text("", Collections.singletonList(new Text.TextBlock("", new Rect(), found)));
    }

    /** One line every 100 px, as a driver app lays out its offer card. */
    static Text card(String... lines) {
        Object[] boxes = new Object[lines.length * 5];
        for (int i = 0; i < lines.length; i++) {
            Object[] line = {lines[i], 60, 100 * i + 20, 900, 100 * i + 80};
            System.arraycopy(line, 0, boxes, i * 5, 5);
        }
        return text(boxes);
    }

    String read(Text text) {
        OfferData o = analysis.analyzeTextForOffer(text, 1080, 2000, RuntimeEnvironment.getApplication());
        // The format is "value pickupMin/pickupKm tripMin/tripKm service | pickup address |
        // destination".
        return o.getValue() + " " + o.getPickupDuration() + "min/" + o.getPickupDistance() + "km " + o.getTripDuration() + "min/"
                + o.getTripDistance() + "km " + o.getServiceType() + " | " + o.getMoradaRecolha() + " | " + o.getMoradaDestino();
    }

    @Test
    public void ocrLookAlikesOfDigitsAreCorrected() {
        // The capital letter O read in place of a zero is turned back into 0.
        assertEquals("10,50 €", analysis.applyOcrCorrections("1O,5O €"));
        // A space that splits the digits of a number is removed.
        assertEquals("€ 12,50", analysis.applyOcrCorrections("€ 1 2,50"));
        assertEquals("€ 5,80", analysis.applyOcrCorrections("€ S,8O"));
        // "I" becomes 1 and the degree sign becomes 0, so "I.5°" becomes "1.50".
        assertEquals("10min (1.50 km)", analysis.applyOcrCorrections("1Omin (I.5° km)"));
        // Words stay words.
        assertEquals("Rua do Sol 12", analysis.applyOcrCorrections("Rua do Sol I2"));
    }

    @Test
    public void rowsAreSortedByTheirCentreAndJoinedAtOneHeight() {
        // The boxes are listed out of order. Their centres are: price 115, UberX 150, "6 min" 230
        // and "(1.8 km)" 230, and "Viagem" 330.
        List<ImageAnalysisUtils.OcrRow> rows = analysis.rowsFromVisionText(text(
                "Viagem de 18 min", 60, 300, 600, 360,
                "(1.8 km)", 400, 205, 700, 255,
                "6 min", 60, 200, 300, 260,
                // Starts higher than the price but its centre is lower.
                "UberX", 60, 0, 300, 300,
                "12,50 €", 500, 100, 800, 130));
        StringBuilder order = new StringBuilder();
        for (ImageAnalysisUtils.OcrRow row : rows) order.append(row.getIdx()).append(':').append(row.getText()).append('\n');
        // Rows are numbered from 0 after sorting. The two boxes centred at 230 form one row,
        // joined left to right: "6 min" at x 60 comes before "(1.8 km)" at x 400.
        assertEquals("0:12,50 €\n1:UberX\n2:6 min (1.8 km)\n3:Viagem de 18 min\n", order.toString());
    }

    @Test
    public void aChainedBoltTripAddsTheEarlierLegsToThePickup() {
        // The two legs before the last address add up: 5 + 4 = 9 min and 2.0 + 1.5 = 3.5 km. The
        // pickup is the address just before the trip leg. "€15.20" is read as 15.20.
        assertEquals("15.20 9min/3.5km 20min/12.0km Bolt Chain | Rua Braamcamp 40 | Avenida de Roma 3", read(card(
                "Bolt", "€15.20", "5 min • 2,0 km", "Rua Castilho 10", "4 min • 1,5 km", "Rua Braamcamp 40",
                "20 min • 12,0 km", "Avenida de Roma 3", "Aceitar")));
        // Two legs: pickup and trip, top to bottom, with the category from the card.
        assertEquals("6.10 4min/1.6km 12min/5.3km Bolt Comfort | Rua Castilho 10 | Avenida de Roma 3", read(card(
                "Comfort", "6,10 €", "4 min • 1,6 km", "Rua Castilho 10", "12 min • 5,3 km", "Avenida de Roma 3", "Aceitar")));
    }

    @Test
    public void aLegWithoutItsDistanceStaysUnread() {
        // "6 min de distância" has no km, so the pickup distance stays 0. The trip leg reads both
        // 18 min and 9.4 km from one line.
        assertEquals("7.90 6min/0km 18min/9.4km UberX | Rua Augusta 10 | Avenida da Liberdade 200", read(card(
                "UberX", "7,90 €", "6 min de distância", "Rua Augusta 10", "Viagem de 18 min (9.4 km)", "Avenida da Liberdade 200")));
        // In a chain, one earlier leg without its distance leaves the pickup's distance unread.
        assertEquals("15.20 9min/0km 20min/12.0km Bolt Chain | Rua Braamcamp 40 | Avenida de Roma 3", read(card(
                "Bolt", "€15.20", "5 min • 2,0 km", "Rua Castilho 10", "4 min", "Rua Braamcamp 40",
                "20 min • 12,0 km", "Avenida de Roma 3", "Aceitar")));
    }
}
