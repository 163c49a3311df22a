package com.teltario.livewallpaper.asusdayscene.gl;

import javax.microedition.khronos.opengles.GL10;

/**
 * One texture of a scene, drawn as a full-scene layer on a sprite at the alpha that its owner
 * gives.
 */
public class GLDrawItem {

	// wide enough to fill the view at the nearest background depth in either orientation
	private static final float LAYER_SIZE = 1280.0f;

	GLSprites mSprite = new GLSprites();
	private float mAlphaBound = 1.0f;

	public GLDrawItem() {
		float half = LAYER_SIZE / 2.0f;
		mSprite.setSize(LAYER_SIZE, LAYER_SIZE);
		mSprite.mGrid = new Grid(2, 2, false);
		mSprite.mGrid.set(0, 0, -half, -half, 0.0f, 0.0f, 1, null);
		mSprite.mGrid.set(1, 0, half, -half, 0.0f, 1.0f, 1, null);
		mSprite.mGrid.set(0, 1, -half, half, 0.0f, 0.0f, 0, null);
		mSprite.mGrid.set(1, 1, half, half, 0.0f, 1.0f, 0, null);
	}

	public void draw(GL10 gl, int textureId) {
		mSprite.setTexture(textureId);
		mSprite.setColor(mAlphaBound, mAlphaBound, mAlphaBound, mAlphaBound);
		mSprite.draw(gl);
	}

	public void setAlphaBound(float bound) {
		mAlphaBound = bound;
	}
}
