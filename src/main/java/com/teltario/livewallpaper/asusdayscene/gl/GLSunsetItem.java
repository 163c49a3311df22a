/*
 * Owns eight sunset rays, five of type 0 and three of type 1. Each frame while the effect is on,
 * it pushes the texture and alpha cap into every live ray before advancing and drawing it.
 */
package com.teltario.livewallpaper.asusdayscene.gl;

import javax.microedition.khronos.opengles.GL10;

public class GLSunsetItem extends GLDrawItem {

	// Field
    private GLSunset[] mSunset = new GLSunset[8];
    private float mAlphaBound = 0f;

	// Constructors
	public GLSunsetItem() {
		for (int i = 0; i < mSunset.length; i++) {
			if (i < 5) {
                mSunset[i] = new GLSunset(i, 0, true);
            } else {
                mSunset[i] = new GLSunset(i, 1, true);
			}
		}
	}

	public void draw(GL10 gl,int textureId) {
		if (GLDrawItems.isDrawEffect()) {
			for (int i = 0; i < mSunset.length; i++) {
				if (mSunset[i].mAlive) {
					mSunset[i].setTexture(textureId);
					mSunset[i].setAlphaBound(mAlphaBound);
					mSunset[i].refreshPosition();
					mSunset[i].draw(gl);
				} else {
					mSunset[i].mAlive = true;
				}
			}
		}
	}

	public void setAlphaBound(float bound) {
		mAlphaBound = bound;
	}
}
