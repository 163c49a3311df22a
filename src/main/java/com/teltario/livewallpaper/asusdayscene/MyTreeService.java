/*
 * Runs a live wallpaper whose engine drives a GLMyTreeDraw scene through a GLSurfaceView that
 * renders into the engine's own surface holder. Host events (visibility, surface changes, scroll
 * offsets, touches), accelerometer shakes, screen rotation and settings changes arrive on the main
 * thread and reach the scene as runnables queued to the GL thread. On each frame the renderer asks
 * the scene whether a new state is due. If one is, loadTreeState queues one bitmap request per
 * texture slot with AsyncBitmapLoader. The replies come back through a main-thread Handler and are
 * uploaded on the GL thread, and the scene gets them once every slot is filled. Each frame is
 * padded with a sleep to the fixed length that ConfigLoader gives.
 */
package com.teltario.livewallpaper.asusdayscene;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.teltario.livewallpaper.asusdayscene.listener.MyGSensorListener;
import com.teltario.livewallpaper.asusdayscene.utils.AsyncBitmapLoader;
import com.teltario.livewallpaper.asusdayscene.utils.MyGLUtils;
import com.teltario.livewallpaper.asusdayscene.utils.TwilightCalculator;
import com.teltario.livewallpaper.asusdayscene.utils.Utils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The live wallpaper. Its engine renders GLMyTreeDraw with OpenGL ES 1.x through a GLSurfaceView
 * that draws into the engine's surface. GLMyTreeDraw is not thread-safe, so everything that
 * touches it runs on the GL thread.
 */
public class MyTreeService extends WallpaperService {

    /**
     * Because this is the constant false, the debug logging in loadTreeState never runs.
     */
    public static final boolean DEBUGV = false;

    /**
     * This is the what value of every request that this engine queues, and removeRequest pairs it
     * with mHandler to drop the pending ones.
     */
    private static final int MSG_BITMAP_LOADED = 1;
    // scroll offsets (0..1) are handed on in percent
    private static final float OFFSET_SCALE = 100.0f;
    // an acceleration this far beyond gravity, in m/s^2, is a shake
    private static final float SHAKE_THRESHOLD = 8.0f;

    @Override
    public Engine onCreateEngine() {
        // Each call makes a separate engine, and each engine has its own scene and its own GL
        // view.
        return new MyTreeEngine();
    }

    /**
     * The engine is also the GLSurfaceView renderer. The overloads that take GL10 drive mDraw on
     * the GL thread, while the SurfaceHolder overloads pass the host's surface on to mGLView.
     */
    class MyTreeEngine extends Engine implements GLSurfaceView.Renderer, SensorEventListener,
            SharedPreferences.OnSharedPreferenceChangeListener,
            Utils.System.RotationWatcher.ILocalRotationWatcher {

        /**
         * It is set up in onCreate on the main thread. After that, changes to it are made inside
         * queued runnables or renderer callbacks.
         */
        GLMyTreeDraw mDraw;
        EngineGLSurfaceView mGLView;
        /**
         * It is kept from onSurfaceCreated so that onBitmapLoaded, which runs as a queued event
         * with no GL10 argument, can upload textures.
         */
        private GL10 mGL;
        /**
         * It holds 0 for day, 1 for sunset or 2 for night, as computeNightMode returns them.
         * onDrawFrame reads it when the scene asks for a mode change.
         */
        private int mNightMode = 0;
        private boolean mVisible = false;
        /**
         * It is set first in onDestroy, so replies the handler still receives are not queued to a
         * GL view that is being torn down.
         */
        private boolean mDestroyed = false;
        private SensorManager mSensorManager;
        private MyGSensorListener mGSensorListener;

        /**
         * It receives loader replies on the main thread and sends each one to the GL thread, where
         * the texture upload has its context.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                final AsyncBitmapLoader.Reply reply = (AsyncBitmapLoader.Reply) msg.obj;
                // the loader waits for each reply to be taken, also when no GL thread is left
                if (mDestroyed) {
                    AsyncBitmapLoader.getInstance(MyTreeService.this).processNext();
                    return;
                }
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        onBitmapLoaded(reply);
                    }
                });
            }
        };

        /**
         * This view is never attached to a window. getHolder returns the engine's surface holder,
         * so the GL thread makes its EGL surface on the wallpaper surface.
         */
        class EngineGLSurfaceView extends GLSurfaceView {
            EngineGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * GLSurfaceView stops its GL thread in onDetachedFromWindow. This view has no window,
             * so the engine calls that hook itself.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Both are loaded before the scene is made, because mDisplayMode is read right after.
            ConfigLoader.getInstance().loadConfig(MyTreeService.this);
            ConfigLoader.getInstance().loadSettings(MyTreeService.this);

            mDraw = new GLMyTreeDraw(MyTreeService.this, isPreview());
            mDraw.setDisplayMode(ConfigLoader.getInstance().mDisplayMode);
            // The mode from the last known location sets the first state before any GL work
            // starts.
            mNightMode = computeNightMode();
            mDraw.updateTreeState(mNightMode);
            setTouchEventsEnabled(true);

            mGLView = new EngineGLSurfaceView(MyTreeService.this);
            // This keeps the EGL context, and with it the uploaded textures, across onPause where
            // the device allows it, so hiding and showing need not reload them.
            mGLView.setPreserveEGLContextOnPause(true);
            // setRenderer starts the GL thread, which then waits for the surface that
            // onSurfaceCreated passes on.
            mGLView.setRenderer(this);

            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The filtered orientation reaches the scene on the GL thread. updateGSensor enables
            // this listener only while the wallpaper is visible and the scene needs it.
            mGSensorListener = new MyGSensorListener(MyTreeService.this) {
                @Override
                public void onOrientationChangedWithFilter(final int orientation) {
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            mDraw.mScreen.onSensorOrientationChanged(orientation);
                        }
                    });
                }
            };
            // The rotation watcher and the preferences listener are released by matching calls in
            // onDestroy.
            Utils.System.RotationWatcher.getInstance().enable(this);
            PreferenceManager.getDefaultSharedPreferences(MyTreeService.this)
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            mDestroyed = true;
            PreferenceManager.getDefaultSharedPreferences(MyTreeService.this)
                    .unregisterOnSharedPreferenceChangeListener(this);
            Utils.System.RotationWatcher.getInstance().disable(this);
            mSensorManager.unregisterListener(this);
            mGSensorListener.disable();
            // This drops the requests still queued for this handler and what value.
            AsyncBitmapLoader.getInstance(MyTreeService.this).removeRequest(mHandler, MSG_BITMAP_LOADED);
            mGLView.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            mVisible = visible;
            if (visible) {
                // onResume restarts drawing. The night mode is recomputed on every show, because
                // the time of day may have moved on while the wallpaper was hidden.
                mGLView.onResume();
                // The mode is computed here and handed over as a final copy, so that mNightMode
                // and the scene change together on the GL thread.
                final int nightMode = computeNightMode();
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mNightMode = nightMode;
                        mDraw.updateTreeState(nightMode);
                    }
                });
                // The shake listener is registered only while visible and is removed when the
                // wallpaper is hidden.
                mSensorManager.registerListener(this,
                        mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI);
            } else {
                mGLView.onPause();
                mSensorManager.unregisterListener(this);
            }
            // This must follow the write of mVisible, because updateGSensor reads it.
            updateGSensor();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The GL view gets the surface callbacks that a window would otherwise give it.
            mGLView.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            mGLView.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mGLView.surfaceDestroyed(holder);
        }

        @Override
        public void onOffsetsChanged(final float xOffset, final float yOffset, float xOffsetStep,
                float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // For example, an offset of 0.5 reaches the scene as 50. The step and pixel
                    // offsets are not used.
                    mDraw.moveBackGroundPosition(xOffset * OFFSET_SCALE, yOffset * OFFSET_SCALE);
                }
            });
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // Only a touch down starts the effect; moves and ups are ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mDraw.onTouch();
                    }
                });
            }
        }

        /* Accelerometer: a shake starts the effect */
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            // For example, values 20, 0 and 9.8 give a magnitude of about 22.27, which is about
            // 12.47 beyond 9.81. That is more than 8, so a shake starts. A device at rest gives
            // about 0.
            if (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH > SHAKE_THRESHOLD) {
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mDraw.onShake();
                    }
                });
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /* Screen rotation, a Surface.ROTATION_* value */
        @Override
        public void onRotationChanged(final int rotation) {
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // For example, ROTATION_90, which is 1, becomes 90 degrees.
                    mDraw.mScreen.onScreenRotationChanged(rotation * 90);
                }
            });
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Settings are reread on the GL thread, so the loader's values and the display mode
            // change between frames rather than during one. updateGSensor runs there as well.
            mGLView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    ConfigLoader.getInstance().loadSettings(MyTreeService.this);
                    mDraw.setDisplayMode(ConfigLoader.getInstance().mDisplayMode);
                    updateGSensor();
                }
            });
        }

        /* Renderer, on the GL thread */
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            mGL = gl;
            mDraw.init(MyTreeService.this, gl);
            // The window orientation index times 90 gives the starting rotation in degrees.
            mDraw.mScreen.onSurfaceCreated(Utils.System.getWindowOrientation(MyTreeService.this) * 90);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mDraw.resize(gl, width, height);
            mDraw.mScreen.onSurfaceChanged(width, height,
                    Utils.System.getWindowOrientation(MyTreeService.this) * 90);
            mDraw.syncOffset();
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // start is both the time the scene advances to and the base of the frame budget.
            long start = SystemClock.elapsedRealtime();

            mDraw.isDrawTexture(gl);
            // A pending mode change comes before a timed texture change. initTreeState picks the
            // next state from mNightMode, and loading starts for it.
            if (mDraw.mChangeMode) {
                mDraw.mChangeMode = false;
                mDraw.mNextTreeState = mDraw.initTreeState(mNightMode);
                loadTreeState(gl, mDraw.mNextTreeState);
            } else if (mDraw.doChangeTexture()) {
                loadTreeState(gl, mDraw.mNextTreeState);
            }
            mDraw.run(start);
            mDraw.drawFrame(gl);

            // For example, if mFixMsPerFrame were 33 and the frame took 10 ms, the thread would
            // sleep 23 ms. A frame over budget does not sleep.
            long left = ConfigLoader.getInstance().mFixMsPerFrame - (SystemClock.elapsedRealtime() - start);
            if (left > 0) {
                SystemClock.sleep(left);
            }
        }

        /**
         * This replaces any load in progress. Pending requests for the old state are dropped
         * before the next-texture slots are reset and one request per slot is queued. The slots
         * then fill as the replies arrive.
         */
        private void loadTreeState(GL10 gl, int state) {
            if (DEBUGV) Log.d("MyTreeService", "loadTreeState(): " + state);
            AsyncBitmapLoader loader = AsyncBitmapLoader.getInstance(MyTreeService.this);
            loader.removeRequest(mHandler, MSG_BITMAP_LOADED);
            mDraw.resetTextureNext(gl);
            for (int id = 0; id < Resource.NUM_OF_TEXTURE; id++) {
                loader.addRequest(MSG_BITMAP_LOADED, state, id, mHandler);
            }
        }

        private void onBitmapLoaded(AsyncBitmapLoader.Reply reply) {
            // a reply to a load that a newer one replaced is dropped
            if (reply.state == mDraw.mNextTreeState) {
                // LoadTexture uses the mGL that onSurfaceCreated stored.
                mDraw.mNextTreeTextures[reply.id] = MyGLUtils.LoadTexture(mGL, reply.bitmap, true);
            } else if (reply.bitmap != null) {
                reply.bitmap.recycle();
            }
            // This is called for every reply, kept or dropped, so the loader can go on to its next
            // request.
            AsyncBitmapLoader.getInstance(MyTreeService.this).processNext();

            // The scene gets the textures only when no slot is still -1. For example, with replies
            // for ids 0 to 2 in and slot 3 still at -1, the method returns here.
            for (int texture : mDraw.mNextTreeTextures) {
                if (texture == -1) {
                    return;
                }
            }
            mDraw.loadTextures(mGL);
        }

        private void updateGSensor() {
            // This runs on each visibility change and each settings change.
            if (mVisible && mDraw.isGSensorNeeded()) {
                mGSensorListener.enable();
            } else {
                mGSensorListener.disable();
            }
        }

        /**
         * 0 day, 1 sunset, 2 night at the last known location; day when none is known.
         */
        private int computeNightMode() {
            Location location = null;
            try {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } catch (SecurityException e) {
                Log.w("MyTreeService", "computeNightMode(): no location permission");
            }
            // Without a last known location, or when the permission check throws, the day state is
            // used.
            if (location == null) {
                return 0;
            }
            TwilightCalculator calculator = new TwilightCalculator();
            calculator.calculateTwilight(System.currentTimeMillis(), location.getLatitude(),
                    location.getLongitude());
            return calculator.mState;
        }
    }
}
