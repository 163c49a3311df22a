package com.teltario.livewallpaper.asusdayscene.stubs;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GLSurfaceView's GL thread, whose EGL has no native code here. It plays that thread
 * on the calling thread with a GLRecorder as the GL device: the renderer is kept, the surface
 * callbacks call it, queued events run before the next frame, and drawFrame draws one frame on
 * demand while the view is resumed.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    public final GLRecorder mRecorder = new GLRecorder();
    private final List<Runnable> mEvents = new ArrayList<Runnable>();
    private GLSurfaceView.Renderer mRenderer;
    private boolean mResumed = false;
    private boolean mDetached = false;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        mRenderer.onSurfaceCreated(mRecorder.mGL, null);
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mRenderer.onSurfaceChanged(mRecorder.mGL, width, height);
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        mEvents.add(r);
    }

    @Implementation
    protected void onResume() {
        mResumed = true;
    }

    @Implementation
    protected void onPause() {
        mResumed = false;
    }

    @Implementation
    protected void onDetachedFromWindow() {
        mDetached = true;
    }

    /**
     * Runs the queued events, then draws a frame if the view is resumed. Returns whether it drew.
     */
    public boolean drawFrame() {
        while (!mDetached && !mEvents.isEmpty()) {
            mEvents.remove(0).run();
        }
        if (mDetached || !mResumed) {
            return false;
        }
        mRenderer.onDrawFrame(mRecorder.mGL);
        return true;
    }
}
