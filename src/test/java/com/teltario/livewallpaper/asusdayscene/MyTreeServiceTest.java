/*
 * End-to-end tests that run MyTreeService engines through WallpaperHost, which drives frames and
 * exposes what the recording GL saw. Settings, locations, touches, offsets and accelerometer
 * events are fed in through default preferences and Robolectric shadows. start waits until an
 * engine shows its first state and records the engine, so tearDown stops every engine a test
 * started. Settings are written before start, so onCreate reads them.
 */
package com.teltario.livewallpaper.asusdayscene;

import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.frame;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.frameUntil;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.gl;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.layers;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.lookAtX;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.shown;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.tilt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyTreeServiceTest {

    private final List<MyTreeService.MyTreeEngine> mEngines = new ArrayList<MyTreeService.MyTreeEngine>();

    private MyTreeService.MyTreeEngine start(boolean preview) throws InterruptedException {
        final MyTreeService.MyTreeEngine engine = WallpaperHost.start(preview);
        mEngines.add(engine);
        frameUntil(engine, () -> shown(engine));
        return engine;
    }

    @Before
    public void setUp() {
        // ConfigLoader's values, which stand in for missing settings, outlive a test
        setting("display_mode", "0");
    }

    @After
    public void tearDown() throws InterruptedException {
        for (MyTreeService.MyTreeEngine engine : mEngines) {
            WallpaperHost.stop(engine);
        }
    }

    private static void setting(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, value).commit();
    }

    private static Sensor addAccelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Tests that send accelerometer events add the sensor first, so that getDefaultSensor in
        // onVisibilityChanged finds it.
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void frames(MyTreeService.MyTreeEngine engine, int count) {
        for (int i = 0; i < count; i++) {
            frame(engine);
        }
    }

    /** Where the sun stands at the given solar hour now, on the equator. */
    private static void locateAtSolarHour(double hour) {
        // For example, at 06:00 UTC an hour of 12 gives (12 - 6) * 15 = 90, and (90 + 540) % 360 -
        // 180 = 90 degrees east, where local solar time is then noon. Adding 540 keeps a negative
        // remainder, such as -90 for hour 0, inside -180..180.
        double utcHours = (System.currentTimeMillis() % 86400000L) / 3600000.0;
        double longitude = ((hour - utcHours) * 15 % 360 + 540) % 360 - 180;
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(0);
        location.setLongitude(longitude);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    @Test
    public void timeOfDayChoosesDaySunsetOrNightFromTheLocation() throws InterruptedException {
        // Noon, 17.5 hours and midnight on the equator are expected to give states 0, 1 and 2.
        double[] hours = {12, 17.5, 0};
        for (int state = 0; state < 3; state++) {
            locateAtSolarHour(hours[state]);
            assertEquals(state, start(false).mDraw.getCurrentState());
        }
    }

    @Test
    public void randomModeMovesOnAfterTheIntervalCrossFadingThenReleasingTheOldTextures()
            throws InterruptedException {
        setting("display_mode", "1");
        // A 10 second interval lets random mode move on within the test.
        setting("time_interval", "10000");
        final MyTreeService.MyTreeEngine engine = start(false);
        final int first = engine.mDraw.getCurrentState();
        String old = layers(gl(engine)).get(0);
        int oldTexture = Integer.parseInt(old.substring(0, old.indexOf('@')));

        frameUntil(engine, () -> engine.mDraw.getCurrentState() != first);
        frames(engine, 30);
        String fading = layers(gl(engine)).get(0);
        float alpha = Float.parseFloat(fading.substring(fading.indexOf('@') + 1));
        // Thirty frames after the change, the old texture is still the first layer, drawn at a
        // partial alpha.
        assertTrue(fading.startsWith(oldTexture + "@") && alpha > 0 && alpha < 1);

        frameUntil(engine, () -> !engine.mDraw.isFading());
        // One more frame after the fade ends runs the release of the previous textures.
        frame(engine);
        boolean released = false;
        for (Object[] call : gl(engine).mCalls) {
            released |= call[0].equals("glDeleteTextures")
                    && Arrays.stream((int[]) call[2]).anyMatch(t -> t == oldTexture);
        }
        assertTrue(released);
        assertFalse(layers(gl(engine)).toString().contains(oldTexture + "@"));
    }

    @Test
    public void stillModeShowsTheStoredWallpaperAndFollowsASettingsChange() throws InterruptedException {
        setting("display_mode", "2");
        setting("still_wallpaper", "3");
        final MyTreeService.MyTreeEngine engine = start(false);
        assertEquals(3, engine.mDraw.getCurrentState());

        // The change reaches the engine through its preferences listener and is applied on the GL
        // thread.
        setting("still_wallpaper", "4");
        frameUntil(engine, () -> engine.mDraw.getCurrentState() == 4);
        assertEquals(4, engine.mDraw.getCurrentState());
    }

    @Test
    public void scrollingMovesTheView() throws InterruptedException {
        MyTreeService.MyTreeEngine engine = start(false);
        float before = lookAtX(gl(engine));
        engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
        frames(engine, 30);
        // 480x800 scrolls by 3.687 units a percent
        assertEquals(before + 368.73f, lookAtX(gl(engine)), 0.01f);
    }

    @Test
    public void touchAndShakeStartTheEffect() throws InterruptedException {
        Sensor accelerometer = addAccelerometer();
        setting("display_mode", "2");
        setting("still_wallpaper", "1");
        MyTreeService.MyTreeEngine engine = start(false);
        assertEquals(1, layers(gl(engine)).size());

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        frames(engine, 2);
        // Still wallpaper 1 draws one layer, and nine while the effect runs.
        assertEquals(9, layers(gl(engine)).size());
        // 300 frames equal EFFECT_TIME, 30 a second for ten seconds, so the effect has ended.
        frames(engine, 300);
        assertEquals(1, layers(gl(engine)).size());

        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {20, 0, 9.8f}).build());
        frames(engine, 2);
        assertEquals(9, layers(gl(engine)).size());
    }

    @Test
    public void tiltTurnsTheScene() throws InterruptedException {
        Sensor accelerometer = addAccelerometer();
        setting("display_mode", "1");
        MyTreeService.MyTreeEngine engine = start(false);
        assertEquals(0f, tilt(gl(engine)), 0f);

        // the device turned 30 degrees
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-4.9f, 8.487f, 0}).build());
        frames(engine, 30);
        assertEquals(30f, tilt(gl(engine)), 0.01f);
    }

    @Test
    public void previewStepsThroughTheNightModes() throws InterruptedException {
        final MyTreeService.MyTreeEngine engine = start(true);
        final List<Integer> states = new ArrayList<Integer>();
        states.add(engine.mDraw.getCurrentState());
        frameUntil(engine, () -> {
            if (engine.mDraw.getCurrentState() != states.get(states.size() - 1)) {
                states.add(engine.mDraw.getCurrentState());
            }
            return states.size() == 4;
        });
        // The preview steps day, sunset, night and back to day, after which mIsPreview is false.
        assertEquals(Arrays.asList(0, 1, 2, 0), states);
        assertFalse(engine.mDraw.mIsPreview);
    }
}
