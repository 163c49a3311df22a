/*
 * Checks the jitter filter that MyGSensorListener applies to orientation readings, and its
 * wrap-around degree difference, both reached through the nested filter class.
 */
package com.teltario.livewallpaper.asusdayscene.listener;

import static org.junit.Assert.assertEquals;

import android.view.OrientationEventListener;

import org.junit.Test;

public class MyGSensorListenerTest {

    @Test
    public void filterHoldsSmallReversalsKeepsTurnsAndResetsOnUnknown() {
        // With the argument 1, a one-degree step back from 110 is held at 110, a five-degree step
        // back is passed through, and an unknown reading yields -1.
        MyGSensorListener.GSensorJitterFilter filter = new MyGSensorListener.GSensorJitterFilter(1);
        assertEquals(100, filter.watch(100));
        assertEquals(110, filter.watch(110));
        // one degree back is jitter
        assertEquals(110, filter.watch(109));
        // turning on the same way is kept
        assertEquals(105, filter.watch(105));
        assertEquals(-1, filter.watch(OrientationEventListener.ORIENTATION_UNKNOWN));
    }

    @Test
    public void degreesWrapAcrossZero() {
        // The difference is the first angle minus the second, taken the short way round the
        // circle, so 10 and 350 are 20 apart, not -340.
        assertEquals(20, MyGSensorListener.GSensorJitterFilter.getCircleDegreeDiffer(10, 350));
        assertEquals(-20, MyGSensorListener.GSensorJitterFilter.getCircleDegreeDiffer(350, 10));
        assertEquals(0, MyGSensorListener.GSensorJitterFilter.getCircleDegreeDiffer(10, 10));
    }
}
