package com.teltario.livewallpaper.asusdayscene.gl;

import com.teltario.livewallpaper.asusdayscene.ConfigLoader;
import com.teltario.livewallpaper.asusdayscene.R;
import com.teltario.livewallpaper.asusdayscene.Resource;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene: the textures of the shown state and of the previous one, drawn cross-faded, and the
 * touch or shake effect that runs over them.
 */
public class GLDrawItems {

	public static final int FRAME_PER_SEC = 30;
	// ten seconds; GLSunset fades its rays out over the last three
	public static final int EFFECT_TIME = FRAME_PER_SEC * 10;
	// frames since the effect started; no effect runs until a touch or shake
	public static int sTick = EFFECT_TIME;

	static float sOffset;
	static float sRotate;

	public int[] mTextures = new int[Resource.NUM_OF_TEXTURE];
	public int[] mTexturesPrevious = new int[Resource.NUM_OF_TEXTURE];
	public int mState = -1;
	public int mStatePrevious = -1;

	private float mFadeCurrent = 1.0f;
	private float mFadePrevious = 0.0f;
	private GLDrawItem mLayer = new GLDrawItem();
	private GLSunsetItem mSunsetItem = new GLSunsetItem();

	// GLMyTreeDraw marks mTextures empty itself
	public GLDrawItems() {
		Arrays.fill(mTexturesPrevious, -1);
	}

	public static boolean isDrawEffect() {
		return sTick < EFFECT_TIME && ConfigLoader.getInstance().mEnableAnimation;
	}

	public static void setOffset(float offset) {
		sOffset = offset;
	}

	/**
	 * The tilt of the scene in radians.
	 */
	public static void setRotate(float rotate) {
		sRotate = rotate;
	}

	/**
	 * The shown textures become the previous ones and a copy of the given ones is shown.
	 */
	public void setTextures(int[] textures) {
		System.arraycopy(mTextures, 0, mTexturesPrevious, 0, mTextures.length);
		System.arraycopy(textures, 0, mTextures, 0, mTextures.length);
	}

	public void setState(int state) {
		mStatePrevious = mState;
		mState = state;
	}

	public void setFadeValue(float cur, float pre) {
		mFadeCurrent = cur;
		mFadePrevious = pre;
	}

	public void moveBackground(float x, float y, float z) {
		mLayer.mSprite.moveToWorld(x, y, z);
	}

	public void touch() {
		startEffect();
	}

	public void shake() {
		startEffect();
	}

	// new rays, so that the effect starts from its beginning
	private void startEffect() {
		sTick = 0;
		mSunsetItem = new GLSunsetItem();
	}

	public void draw(GL10 gl) {
		drawLayers(gl, mStatePrevious, mTexturesPrevious, mFadePrevious);
		drawLayers(gl, mState, mTextures, mFadeCurrent);

		if (isDrawEffect()) {
			sTick++;
		}
	}

	private void drawLayers(GL10 gl, int state, int[] textures, float alpha) {
		for (int i = 0; i < textures.length; i++) {
			// -1 is an empty slot, 0 the name that loading gives a slot without a drawable
			if (textures[i] <= 0) {
				continue;
			}
			GLDrawItem item = (Resource.DRAWABLE[state][i] == R.drawable.sunset) ? mSunsetItem : mLayer;
			item.setAlphaBound(alpha);
			item.draw(gl, textures[i]);
		}
	}
}
