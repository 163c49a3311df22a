package com.teltario.livewallpaper.asusdayscene;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teltario.livewallpaper.asusdayscene.stubs.GLRecorder;
import com.teltario.livewallpaper.asusdayscene.utils.AsyncBitmapLoader;
import com.teltario.livewallpaper.asusdayscene.stubs.ShadowGLSurfaceView;
import com.teltario.livewallpaper.asusdayscene.stubs.ShadowWallpaperEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start example: does the wallpaper host's part for MyTreeService and prints what the
 * wallpaper drew. Run it with: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

    /** Starts the service, creates its engine, gives it a 480x800 surface and makes it visible. */
    static MyTreeService.MyTreeEngine start(boolean preview) {
        MyTreeService service = Robolectric.setupService(MyTreeService.class);
        MyTreeService.MyTreeEngine engine = (MyTreeService.MyTreeEngine) service.onCreateEngine();
        ((ShadowWallpaperEngine) Shadow.extract(engine)).mPreview = preview;
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Lets the loader's replies arrive, then draws one frame on the GL thread stand-in. */
    static void frame(MyTreeService.MyTreeEngine engine) {
        shadowOf(Looper.getMainLooper()).idle();
        ((ShadowGLSurfaceView) Shadow.extract(engine.mGLView)).drawFrame();
    }

    /** Draws frames until done holds, giving the loader's thread time between them. */
    static void frameUntil(MyTreeService.MyTreeEngine engine, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            frame(engine);
            Thread.sleep(1);
        }
    }

    /** Destroys the engine and lets the loader's thread finish what it still holds. */
    static void stop(MyTreeService.MyTreeEngine engine) throws InterruptedException {
        engine.onDestroy();
        AsyncBitmapLoader loader = AsyncBitmapLoader.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3000 && loader.isLoading(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }

    static boolean shown(MyTreeService.MyTreeEngine engine) {
        return engine.mDraw.getCurrentState() != -1 && !engine.mDraw.isFading();
    }

    static GLRecorder gl(MyTreeService.MyTreeEngine engine) {
        return ((ShadowGLSurfaceView) Shadow.extract(engine.mGLView)).mRecorder;
    }

    /** The calls of the last frame, from its glClear on. */
    static List<Object[]> lastFrame(GLRecorder gl) {
        List<Object[]> calls = gl.mCalls;
        int i = calls.size() - 1;
        while (i > 0 && !calls.get(i)[0].equals("glClear")) {
            i--;
        }
        return calls.subList(i, calls.size());
    }

    /** What the last frame drew: "texture@alpha" for each grid. */
    static List<String> layers(GLRecorder gl) {
        List<String> layers = new ArrayList<String>();
        Object texture = null;
        Object alpha = null;
        for (Object[] call : lastFrame(gl)) {
            if (call[0].equals("glBindTexture")) {
                texture = call[2];
            } else if (call[0].equals("glColor4f")) {
                alpha = call[4];
            } else if (call[0].equals("glDrawElements")) {
                layers.add(texture + "@" + alpha);
            }
        }
        return layers;
    }

    /** The x that the camera looks at in the last frame (gluLookAt's matrix). */
    static float lookAtX(GLRecorder gl) {
        for (Object[] call : lastFrame(gl)) {
            if (call[0].equals("glMultMatrixf")) {
                return -((float[]) call[1])[12];
            }
        }
        return Float.NaN;
    }

    /** The scene's tilt in the last frame: the first turn about the view axis, in degrees. */
    static float tilt(GLRecorder gl) {
        for (Object[] call : lastFrame(gl)) {
            if (call[0].equals("glRotatef")) {
                return (Float) call[1];
            }
        }
        return Float.NaN;
    }

    @Test
    public void run() throws InterruptedException {
        final MyTreeService.MyTreeEngine engine = start(false);
        frameUntil(engine, () -> shown(engine));
        System.out.println("state " + engine.mDraw.getCurrentState() + ", textures@alpha " + layers(gl(engine)));

        engine.onOffsetsChanged(1.0f, 0.0f, 0.25f, 0.0f, 0, 0);
        for (int i = 0; i < 20; i++) {
            frame(engine);
        }
        System.out.println("scrolled: camera looks at x " + lookAtX(gl(engine)));

        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 400, 0));
        for (int i = 0; i < 30; i++) {
            frame(engine);
        }
        System.out.println("touched: textures@alpha " + layers(gl(engine)));
        stop(engine);
    }
}
