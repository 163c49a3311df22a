/*
 * Animates one faint light ray of a sunset as a textured quad that swings about its top edge. init
 * randomizes the ray's start angle, width and swing speed by type. Each frame, refreshPosition
 * advances the angle, derives the x position and height from it and steers the alpha, and draw
 * then applies them before GLSprites draws. Alpha stays 0 until setAlphaBound gives a positive
 * cap.
 */
package com.teltario.livewallpaper.asusdayscene.gl;

import com.teltario.livewallpaper.asusdayscene.utils.MyFloatMath;

import javax.microedition.khronos.opengles.GL10;

public class GLSunset extends GLSprites {

	// Fields about FLY TIME
	final static int FLY_TIME = GLDrawItems.EFFECT_TIME - GLDrawItems.FRAME_PER_SEC * 3;

	// Fields
	public int mSunsetType;
	public boolean mAlive;
	private float mAlphaBound;
	private int mId;

	// Fields about position
	private float mRotate;
	private float mScaleX;
	private float mScaleY;
	private float mXPos;
	private float mYPos;
	private float mZPos;

	// Fields about animation
	private float mDeltaX;
	private float mDeltaY;
	private float mAlpha;
	private float mDeltaAlpha;
	private float mDeltaRotate;
	// Field about interval
	private int mTime;
	private int mTick;

	public GLSunset(int id, int sunsetType, boolean alive) {
		setSize(32, 256);

		// Create grid
		mGrid = new Grid(2, 2, false);
		float halfWidth = mWidth / 2.0f;
		float halfHeight = mHeight / 2.0f;
		// Top row sits at y = 0 and bottom row at -halfHeight (-128 for a height of 256), so the
		// quad hangs below its origin and rotation pivots at the top edge.
		mGrid.set(0, 0, -halfWidth, -halfHeight, 0.0f, 0.0f, 1, null);
		mGrid.set(1, 0, halfWidth, -halfHeight, 0.0f, 1.0f, 1, null);
		mGrid.set(0, 1, -halfWidth, 0, 0.0f, 0.0f, 0, null);
		mGrid.set(1, 1, halfWidth, 0, 0.0f, 1.0f, 0, null);

		mId = id;
		mSunsetType = sunsetType;
		mAlive = alive;

		if (mAlive) {
			init();
		}
	}

	public void init() {
		// Past FLY_TIME the ray is not restarted. The constructor calls this too, so a ray built
		// late starts dead.
		if (GLDrawItems.sTick > FLY_TIME) {
			mAlive = false;
		} else {
            switch (mSunsetType) {
            case 0:
                mRotate = MyFloatMath.random(-60.0f, 60.0f);
                mScaleX = MyFloatMath.random(3.0f, 4.0f);
                mDeltaRotate = MyFloatMath.random(0.2f, 0.4f);
                break;
            case 1:
                mRotate = MyFloatMath.random(-10.0f, 60.0f);
                mScaleX = MyFloatMath.random(1.0f, 2.0f);
                mDeltaRotate = MyFloatMath.random(0.3f, 0.4f);
                break;
            }
            // The ray's base slides up to 30 units either side of x = -190 with the sine of its
            // angle, and the ray grows taller as it tilts. At 30 degrees, x = -175 and scaleY = 3
            // + 2*0.5 = 4; upright, x = -190 and scaleY = 3.
            mXPos = -190 + 30 * (float) Math.sin(MyFloatMath.toRadians(mRotate));
            mYPos = -235;
            mZPos = -370;
            mScaleY = 3 + 2 * (float) Math.abs(Math.sin(MyFloatMath.toRadians(mRotate)));
            mDeltaX = 0;
            mDeltaY = 0;
            mAlpha = 0;
            mDeltaAlpha = 0;
            mTime = (int) MyFloatMath.random(2, 10) * GLDrawItems.FRAME_PER_SEC;
            mTick = 0;
		}
	}


	@Override
	public void draw(GL10 gl) {
		scale(mScaleX, mScaleY, 1);
		setColor(mAlpha, mAlpha, mAlpha, mAlpha);
		moveToWorld(mXPos, mYPos, mZPos);
		moveTo(mX, mY, mZ, mRotate);
		super.draw(gl);
	}

	public void refreshPosition() {
        mRotate += mDeltaRotate;
        mRotate = MyFloatMath.bound(mRotate, -60, 60);

        mXPos = -190 + 30 * (float) Math.sin(MyFloatMath.toRadians(mRotate));
        mScaleY = 3 + 2 * (float) Math.abs(Math.sin(MyFloatMath.toRadians(mRotate)));

        // Once past 35 degrees and fully faded, the ray jumps back to its type's lowest start
        // angle. This check uses the previous frame's alpha.
        if ((mRotate > 35) && (mAlpha == 0)) {
            if (mSunsetType == 0) {
                mRotate = -60;
            } else {
                mRotate = -10;
            }
        }

        // mDeltaAlpha is a rate that carries over between frames, so these branches accelerate the
        // alpha. After FLY_TIME a visible ray fades by 0.01 per frame. Otherwise rays past 40
        // degrees fade, dim rays brighten, and on every tenth tick the rate takes a random nudge.
        if (GLDrawItems.sTick > FLY_TIME) {
            if (mAlpha > 0) {
                mDeltaAlpha = -0.01f;
            }
        } else {
            if (mRotate > 40) {
                mDeltaAlpha = -0.01f;
            } else if ((mRotate > -15) && (mAlpha < 0.2f)) {
                mDeltaAlpha += 0.0005;
            } else if ((mRotate < -15) && (mAlpha < 0.1f)) {
                mDeltaAlpha += 0.001;
            } else if ((mTick % 10) == 0) {
                mDeltaAlpha += MyFloatMath.random(-0.02f, 0.02f);
            }
        }

        mAlpha += mDeltaAlpha;
        // Rays below -15 degrees are capped at 0.2 and others at 0.4, and then all are capped by
        // the owner's bound. At exactly -15 neither brightening branch applies.
        if (mRotate < -15) {
            mAlpha = MyFloatMath.bound(mAlpha, 0.0f, 0.2f);
        } else {
            mAlpha = MyFloatMath.bound(mAlpha, 0.0f, 0.4f);
        }

        mAlpha = MyFloatMath.bound(mAlpha, 0.0f, mAlphaBound);

        mTick++;
    }

	public void setAlphaBound(float bound) {
		this.mAlphaBound = bound;
	}
}
