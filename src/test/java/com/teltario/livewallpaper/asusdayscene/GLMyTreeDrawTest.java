/*
 * Unit tests for GLMyTreeDraw under Robolectric, drawing into a GLRecorder whose recorded calls
 * WallpaperHost.layers and tilt turn into texture@alpha strings and the scene's tilt. Each test
 * resets the static effect tick and sets up a 480x800 scene. load fills the next-state slots and
 * hands them over the way onBitmapLoaded does. frame runs the same calls as one renderer frame,
 * without the sleep.
 */
package com.teltario.livewallpaper.asusdayscene;

import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.layers;
import static com.teltario.livewallpaper.asusdayscene.WallpaperHost.tilt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.teltario.livewallpaper.asusdayscene.gl.GLDrawItems;
import com.teltario.livewallpaper.asusdayscene.stubs.GLRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLMyTreeDrawTest {

    private final GLRecorder mGL = new GLRecorder();
    private final GLMyTreeDraw mDraw = new GLMyTreeDraw(null, false);

    @Before
    public void setUp() {
        // sTick is static, so an effect started in an earlier test would otherwise still be
        // running.
        GLDrawItems.sTick = GLDrawItems.EFFECT_TIME;
        mDraw.init(RuntimeEnvironment.getApplication(), mGL.mGL);
        mDraw.resize(mGL.mGL, 480, 800);
    }

    private void load(int state, int... textures) {
        mDraw.mNextTreeState = state;
        System.arraycopy(textures, 0, mDraw.mNextTreeTextures, 0, textures.length);
        mDraw.loadTextures(mGL.mGL);
    }

    private List<String> frame() {
        mDraw.isDrawTexture(mGL.mGL);
        mDraw.run(SystemClock.elapsedRealtime());
        mDraw.drawFrame(mGL.mGL);
        return layers(mGL);
    }

    @Test
    public void drawsTheStateTexturesAtTheirAlphasAndSunsetRaysOnlyDuringAnEffect() {
        // Two loads make state 0 the previous state and state 1 the current one, which starts a
        // cross-fade.
        load(0, 0, 10, -1, -1);
        // state 1 holds the sunset texture, 12, in slot 2
        load(1, 0, 11, 12, -1);
        SystemClock.sleep(1000);
        // One second in, the current state is fully shown and the previous one is still at 0.75.
        assertEquals(Arrays.asList("10@0.75", "11@1.0"), frame());

        mDraw.onTouch();
        List<String> layers = frame();
        assertEquals(Arrays.asList("10@0.75", "11@1.0"), layers.subList(0, 2));
        // During an effect, eight sunset layers follow the two plain ones.
        assertEquals(8, layers.subList(2, layers.size()).stream().filter(l -> l.startsWith("12@")).count());

        // sTick counts one per drawn frame, so EFFECT_TIME frames run the effect out.
        for (int i = 0; i < GLDrawItems.EFFECT_TIME; i++) {
            frame();
        }
        assertEquals(Arrays.asList("10@0.75", "11@1.0"), frame());
    }

    @Test
    public void fadeStartsWithThePreviousStateShownAndEndsWithItHidden() {
        load(0, 0, 10, -1, -1);
        load(1, 0, 11, -1, -1);
        assertEquals(Arrays.asList("10@1.0", "11@0.0"), frame());
        SystemClock.sleep(ConfigLoader.getInstance().mFadeTime + 1);
        assertEquals(Arrays.asList("10@0.0", "11@1.0"), frame());
    }

    @Test
    public void offsetMovesAtMostThirtyUnitsAFrameThroughASixtyFortyFilter() {
        GLMyTreeDraw far = new GLMyTreeDraw(null, false);
        // the default ratio 3.2 makes these targets 320 and 32
        far.moveBackGroundPosition(-100, 0);
        far.run(1000);
        // The far target is beyond the per-frame cap, so each run moves exactly 30.
        assertEquals(-30f, far.mLookAtX, 1e-3f);
        far.run(1033);
        assertEquals(-60f, far.mLookAtX, 1e-3f);

        GLMyTreeDraw near = new GLMyTreeDraw(null, false);
        near.moveBackGroundPosition(-10, 0);
        near.run(1000);
        // The near target is within the cap: the first run covers 60 percent of 32, which is 19.2,
        // and the second reaches 32.
        assertEquals(-19.2f, near.mLookAtX, 1e-3f);
        near.run(1033);
        assertEquals(-32f, near.mLookAtX, 1e-3f);
    }

    @Test
    public void tiltTurnsTowardTheSensorOrientationWithoutOvershoot() {
        load(0, 0, 10, -1, -1);
        frame();
        mDraw.mScreen.onSensorOrientationChanged(30);
        float last = 0;
        for (int i = 0; i < 30; i++) {
            SystemClock.sleep(33);
            frame();
            float tilt = tilt(mGL);
            // The tilt rises over thirty frames of 33 ms each and never passes 30.
            assertTrue(tilt >= last && tilt <= 30.001f);
            last = tilt;
        }
        assertEquals(30f, last, 1e-3f);
    }

    @Test
    public void gSensorIsNeededWithAnimationInRandomModeOrForStillWallpaperThree() {
        // The config is a shared singleton, so the finally block restores animation for later
        // tests.
        ConfigLoader config = ConfigLoader.getInstance();
        try {
            mDraw.setDisplayMode(1);
            assertTrue(mDraw.isGSensorNeeded());
            config.mEnableAnimation = false;
            assertFalse(mDraw.isGSensorNeeded());
            config.mEnableAnimation = true;
            mDraw.setDisplayMode(0);
            assertFalse(mDraw.isGSensorNeeded());
            config.mStillWallpaper = 3;
            mDraw.setDisplayMode(2);
            assertTrue(mDraw.isGSensorNeeded());
            config.mStillWallpaper = 0;
            assertFalse(mDraw.isGSensorNeeded());
        } finally {
            config.mEnableAnimation = true;
        }
    }

    @Test
    public void randomModeRedrawsWhileFadingReleasesThePreviousAndChangesAfterTheInterval() {
        mDraw.setDisplayMode(1);
        load(0, 0, 10, -1, -1);
        load(1, 0, 11, -1, -1);
        assertTrue(mDraw.isDrawTexture(mGL.mGL));

        SystemClock.sleep(ConfigLoader.getInstance().mFadeTime + 1);
        // Once the fade ends, drawing stops and the last GL call deletes the previous textures 0,
        // 10, -1 and -1.
        assertFalse(mDraw.isDrawTexture(mGL.mGL));
        Object[] deleted = mGL.mCalls.get(mGL.mCalls.size() - 1);
        assertEquals("glDeleteTextures", deleted[0]);
        assertArrayEquals(new int[] {0, 10, -1, -1}, (int[]) deleted[2]);
        assertFalse(mDraw.doChangeTexture());

        // After the interval a new state is due, and it differs from the one shown.
        SystemClock.sleep(ConfigLoader.getInstance().mTimeInterval);
        assertTrue(mDraw.isDrawTexture(mGL.mGL));
        assertTrue(mDraw.doChangeTexture());
        assertTrue(mDraw.mNextTreeState != 1);
    }

    @Test
    public void timeOfDayModeChangesOnlyOnRequestAndStillModeNever() {
        mDraw.setDisplayMode(0);
        load(0, 0, 10, -1, -1);
        SystemClock.sleep(ConfigLoader.getInstance().mTimeInterval + 1);
        assertFalse(mDraw.isDrawTexture(mGL.mGL));
        assertFalse(mDraw.doChangeTexture());
        mDraw.updateTreeState(2);
        assertTrue(mDraw.isDrawTexture(mGL.mGL));
        assertTrue(mDraw.doChangeTexture());
        assertEquals(2, mDraw.mNextTreeState);

        // Still mode refuses to change even with mChangeTexture forced on.
        mDraw.mNextTreeState = -1;
        mDraw.setDisplayMode(2);
        mDraw.mChangeTexture = true;
        assertFalse(mDraw.isDrawTexture(mGL.mGL));
        assertFalse(mDraw.doChangeTexture());
    }

    @Test
    public void animationStaysOffWhenTheResourceDefaultIsOff() {
        // A fresh ConfigLoader leaves the singleton alone. The stored true must give way to the
        // resource default of off.
        ConfigLoader config = new ConfigLoader();
        config.mEnableAnimation = false;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("animation", true).commit();
        ConfigLoader.sDefaultEnableAnimation = false;
        try {
            config.loadSettings(RuntimeEnvironment.getApplication());
            assertFalse(config.mEnableAnimation);
        } finally {
            ConfigLoader.sDefaultEnableAnimation = true;
        }
    }
}
