/*
 * Checks that Cai_TileView, on a Robolectric activity with a 2000 x 2000 px map and a coordinate
 * box, picks the scale at which a set of markers fits the 320 px wide screen: scale 1 for a pair
 * that fits, 0.5 for a pair that does not.
 */
package com.dralaro.newmaps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dralaro.newmaps.beans.ViewPointBean;
import com.dralaro.newmaps.tileview.Cai_TileView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offline map fitting its markers (narration: OfflineGuideTest). */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapTest {

    /**
     * Builds a marker whose point holds x then y, in the units of the box given to defineBounds.
     */
    private static ViewPointBean at(double x, double y) {
        ViewPointBean bean = new ViewPointBean();
        bean.setPoint(new double[]{x, y});
        return bean;
    }

    @Test
    public void markersAreShownAtTheLargestScaleAtWhichTheyFit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Cai_TileView map = new Cai_TileView(activity);
        activity.setContentView(map);
        map.setSize(2000, 2000);
        // Across the 2000 px map, 20 units in x give 100 px per unit and 10 units in y give 200 px
        // per unit, which turns the marker spans below into pixels.
        map.defineBounds(100, 50, 120, 40);
        // Runs pending main-looper work so layout has happened before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("320x" + map.getHeight(), 320, map.getWidth());

        // 100 x 350 px at scale 1 fit the screen, 400 x 100 px do not: 400 is wider than 320
        map.scrollToCenterWithMarkers(Arrays.asList(at(101, 49), at(102, 47.25)));
        assertEquals(1f, map.getScale(), 0);
        map.scrollToCenterWithMarkers(Arrays.asList(at(101, 49), at(105, 48.5)));
        // At half scale the 400 px span becomes 200 px, which fits within 320.
        assertEquals(0.5f, map.getScale(), 0);
    }
}
