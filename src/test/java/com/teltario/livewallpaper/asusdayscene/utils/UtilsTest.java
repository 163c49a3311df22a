/*
 * Exercises the utility helpers. The twilight state is worked out from a time and a place. The
 * float helpers give wrapped degree differences, scaled and clamped steps, and bounds. Bitmaps are
 * loaded at power-of-two sizes under a size limit. The shared AsyncBitmapLoader's thread replies
 * on a Handler and then waits for processNext before it takes the next request.
 */
package com.teltario.livewallpaper.asusdayscene.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.livewallpaper.asusdayscene.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * A whole number of days since the epoch, so adding hours gives UTC times of day, which are
     * local solar times at longitude 0.
     */
    private static final long MARCH_20_2026_UTC = 1773964800000L;
    private static final long HOUR = 3600000L;

    @Test
    public void twilightGivesDaySunsetAndNightFromTheTime() {
        TwilightCalculator calculator = new TwilightCalculator();
        calculator.calculateTwilight(MARCH_20_2026_UTC + 12 * HOUR, 0, 0);
        // At latitude and longitude 0, states 0, 1 and 2 come out at noon, at a quarter to six in
        // the evening and at midnight; the test reads them as day, sunset and night.
        assertEquals(0, calculator.mState);
        calculator.calculateTwilight(MARCH_20_2026_UTC + 17 * HOUR + 45 * 60000, 0, 0);
        assertEquals(1, calculator.mState);
        calculator.calculateTwilight(MARCH_20_2026_UTC, 0, 0);
        assertEquals(2, calculator.mState);
    }

    @Test
    public void twilightWhereTheSunNeverSetsOrNeverRises() {
        TwilightCalculator calculator = new TwilightCalculator();
        // At latitude 80, 93 days on, the sun stays up all day, so the state is 0 with no sunset
        // time (-1). At 276 days on it stays down, giving state 2 with no sunrise time.
        calculator.calculateTwilight(MARCH_20_2026_UTC + 93 * 24 * HOUR, 80, 0);
        assertEquals(0, calculator.mState);
        assertEquals(-1, calculator.mSunset);
        calculator.calculateTwilight(MARCH_20_2026_UTC + 276 * 24 * HOUR, 80, 0);
        assertEquals(2, calculator.mState);
        assertEquals(-1, calculator.mSunrise);
    }

    @Test
    public void floatMathWrapsClampsAndBounds() {
        assertEquals(20f, MyFloatMath.getCircleDegreeDiffer(10, 350), 1e-4f);
        assertEquals(-20f, MyFloatMath.getCircleDegreeDiffer(350, 10), 1e-4f);
        // 370 and 10 give 0, so angles beyond a full turn wrap before the difference is taken.
        assertEquals(0f, MyFloatMath.getCircleDegreeDiffer(370, 10), 1e-4f);

        // The step is the value times the rate, 30 * 0.13 = 3.9, with its size kept between 0.5
        // and 10 and its sign kept: 13 becomes 10, and 0.13 becomes 0.5.
        assertEquals(3.9f, MyFloatMath.getAppropriateIncValue(30, 10, 0.5f, 0.13f), 1e-4f);
        assertEquals(10f, MyFloatMath.getAppropriateIncValue(100, 10, 0.5f, 0.13f), 1e-4f);
        assertEquals(0.5f, MyFloatMath.getAppropriateIncValue(1, 10, 0.5f, 0.13f), 1e-4f);
        assertEquals(-10f, MyFloatMath.getAppropriateIncValue(-100, 10, 0.5f, 0.13f), 1e-4f);
        assertEquals(-0.5f, MyFloatMath.getAppropriateIncValue(-1, 10, 0.5f, 0.13f), 1e-4f);

        assertEquals(1f, MyFloatMath.bound(5, 0, 1), 0f);
        assertEquals(0f, MyFloatMath.bound(-5, 0, 1), 0f);
    }

    @Test
    public void bitmapsAreSampledAndResizedToPowersOfTwoWithinTheLimit() {
        int limit = MyGLUtils.sTextureSizeLimit;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = 4096;
            options.outHeight = 1024;
            // Under the default limit, a width of 4096 needs a sample size of 2, while 2048 fits
            // with 1.
            assertEquals(2, MyGLUtils.calculateInSampleSize(options));
            options.outWidth = 2048;
            assertEquals(1, MyGLUtils.calculateInSampleSize(options));

            // the cloud placeholder is 48x24
            Bitmap bitmap = MyGLUtils.loadBitmap(RuntimeEnvironment.getApplication(), R.drawable.cloud, true);
            // The 48x24 image is scaled up to the next powers of two, 64x32. With the limit at 32,
            // the width stops at 32 and the height halves with it to 16.
            assertEquals(64, bitmap.getWidth());
            assertEquals(32, bitmap.getHeight());
            MyGLUtils.sTextureSizeLimit = 32;
            bitmap = MyGLUtils.loadBitmap(RuntimeEnvironment.getApplication(), R.drawable.cloud, true);
            assertEquals(32, bitmap.getWidth());
            assertEquals(16, bitmap.getHeight());
        } finally {
            // The limit is static and used by every later load, so it is put back even when an
            // assertion fails.
            MyGLUtils.sTextureSizeLimit = limit;
        }
    }

    @Test
    public void loaderRepliesOncePerRequestAndRemovesOnlyMatchingQueuedOnes() throws Exception {
        final List<Message> replies = new ArrayList<Message>();
        final CountDownLatch ending = new CountDownLatch(1);
        final CountDownLatch added = new CountDownLatch(1);
        // holds the loading thread just after it has found the queue empty
        ShadowLog.stream = new PrintStream(System.out) {
            @Override
            public void println(String line) {
                if (line.endsWith("LoadingThread - no request") && ending.getCount() > 0) {
                    ending.countDown();
                    try {
                        added.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                    }
                }
            }
        };
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                replies.add(Message.obtain(msg));
            }
        };
        AsyncBitmapLoader loader = AsyncBitmapLoader.getInstance(RuntimeEnvironment.getApplication());
        // state 1 is { -1, bird, sunset, -1 }
        loader.addRequest(1, 1, 0, handler);
        awaitReplies(replies, 1);
        // the loader now waits for processNext, so these stay queued
        loader.addRequest(1, 1, 1, handler);
        loader.addRequest(2, 1, 2, handler);
        loader.addRequest(1, 1, 3, handler);
        // Removal matches both the handler and what 1, so only the what 2 request is left; its
        // reply carries id 2 and a 32-pixel-wide bitmap.
        loader.removeRequest(handler, 1);
        loader.processNext();
        awaitReplies(replies, 2);
        // This processNext lets the thread find the queue empty and reach the held log line.
        loader.processNext();

        assertEquals(2, replies.size());
        // Entry 0 of state 1 is -1, so the first reply carries no bitmap.
        AsyncBitmapLoader.Reply empty = (AsyncBitmapLoader.Reply) replies.get(0).obj;
        assertEquals(0, empty.id);
        assertNull(empty.bitmap);
        AsyncBitmapLoader.Reply sunset = (AsyncBitmapLoader.Reply) replies.get(1).obj;
        assertEquals(2, replies.get(1).what);
        assertEquals(2, sunset.id);
        assertEquals(32, sunset.bitmap.getWidth());

        // a request added while that thread is ending still gets its reply
        assertTrue(ending.await(5, TimeUnit.SECONDS));
        loader.addRequest(1, 1, 0, handler);
        // added opens only after the request is queued, so the held thread resumes with that
        // request already in place.
        added.countDown();
        awaitReplies(replies, 3);
        loader.processNext();
        // Unhooks the log stream so that later log lines no longer pass through the blocking hook.
        ShadowLog.stream = null;
        assertEquals(3, replies.size());
    }

    private static void awaitReplies(List<Message> replies, int count) throws InterruptedException {
        // Polls up to 5000 times, running the main looper and sleeping 1 ms each time; on timeout
        // it returns quietly, and the count assertions report the shortfall.
        for (int i = 0; i < 5000 && replies.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }
}
