package com.teltario.livewallpaper.asusdayscene.gl;

import com.teltario.livewallpaper.asusdayscene.utils.MyFloatMath;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured sprite on a Grid. It is anchored at a world position, moved and turned about the view
 * axis from there, scaled, and drawn with a premultiplied colour. The scene's tilt turns it about
 * the point that the scroll offset makes the camera look at.
 */
public class GLSprites {

	protected Grid mGrid;
	protected float mWidth;
	protected float mHeight;
	protected float mX;
	protected float mY;
	protected float mZ;

	private float mWorldX;
	private float mWorldY;
	private float mWorldZ;
	private float mRotate;
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;
	private float mScaleZ = 1.0f;
	private float mRed = 1.0f;
	private float mGreen = 1.0f;
	private float mBlue = 1.0f;
	private float mAlpha = 1.0f;
	private int mTexture;

	public void setSize(float width, float height) {
		mWidth = width;
		mHeight = height;
	}

	public void setTexture(int textureId) {
		mTexture = textureId;
	}

	public void scale(float x, float y, float z) {
		mScaleX = x;
		mScaleY = y;
		mScaleZ = z;
	}

	/**
	 * The colour is used as given, so callers pass it premultiplied by its alpha.
	 */
	public void setColor(float red, float green, float blue, float alpha) {
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	public void moveToWorld(float x, float y, float z) {
		mWorldX = x;
		mWorldY = y;
		mWorldZ = z;
	}

	/**
	 * Position relative to the world anchor, and the turn about the view axis in degrees.
	 */
	public void moveTo(float x, float y, float z, float rotate) {
		mX = x;
		mY = y;
		mZ = z;
		mRotate = rotate;
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(-GLDrawItems.sOffset, 0.0f, 0.0f);
		gl.glRotatef(MyFloatMath.toDegrees(GLDrawItems.sRotate), 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(GLDrawItems.sOffset + mWorldX + mX, mWorldY + mY, mWorldZ + mZ);
		gl.glRotatef(mRotate, 0.0f, 0.0f, 1.0f);
		gl.glScalef(mScaleX, mScaleY, mScaleZ);
		gl.glColor4f(mRed, mGreen, mBlue, mAlpha);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexture);
		mGrid.draw(gl);
		gl.glPopMatrix();
	}
}
