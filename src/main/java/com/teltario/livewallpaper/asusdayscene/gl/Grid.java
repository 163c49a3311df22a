/*
 * Builds an indexed triangle mesh in native-order direct buffers that OpenGL ES 1.x client arrays
 * can read. The constructor sizes the buffers and fills the indices once, and set writes one
 * vertex by its column and row. draw points GL at the buffers and draws every cell. beginDrawing
 * must enable the matching client arrays before draw, and endDrawing turns them off again.
 */
package com.teltario.livewallpaper.asusdayscene.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh of vertsAcross x vertsDown vertices in direct buffers: position, texture coordinates and,
 * when the grid keeps colours, a colour. Each cell is drawn as two triangles.
 */
public class Grid {

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private FloatBuffer mColorBuffer;
	private ShortBuffer mIndexBuffer;
	private int mVertsAcross;
	private int mIndexCount;

	public Grid(int vertsAcross, int vertsDown, boolean useColor) {
		// For example, 2 by 2 vertices give a count of 4: 12 position floats, 8 texture coordinate
		// floats and 6 indices for the one cell.
		int count = vertsAcross * vertsDown;
		mVertsAcross = vertsAcross;
		mVertexBuffer = allocate(count * 3 * 4).asFloatBuffer();
		mTexCoordBuffer = allocate(count * 2 * 4).asFloatBuffer();
		if (useColor) {
			mColorBuffer = allocate(count * 4 * 4).asFloatBuffer();
		}

		mIndexCount = (vertsAcross - 1) * (vertsDown - 1) * 6;
		mIndexBuffer = allocate(mIndexCount * 2).asShortBuffer();
		for (int j = 0; j < vertsDown - 1; j++) {
			for (int i = 0; i < vertsAcross - 1; i++) {
				// Vertices are stored row by row, so a is the cell's first corner, b is next to
				// it, and c and d are the same two corners one row on. With 2 across, the cell
				// gives triangles 0,1,2 and 1,3,2. Indices are shorts, so the vertex count must
				// stay within the short range.
				short a = (short) (j * vertsAcross + i);
				short b = (short) (a + 1);
				short c = (short) (a + vertsAcross);
				short d = (short) (c + 1);
				mIndexBuffer.put(a).put(b).put(c).put(b).put(d).put(c);
			}
		}
		// The rewind lets glDrawElements read from the first index.
		mIndexBuffer.position(0);
	}

	private static ByteBuffer allocate(int bytes) {
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
		int index = j * mVertsAcross + i;
		// Absolute puts leave each buffer's position at 0, which draw relies on. The colour is
		// read only when the grid keeps colours, as four floats.
		mVertexBuffer.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
		mTexCoordBuffer.put(index * 2, u).put(index * 2 + 1, v);
		if (mColorBuffer != null && color != null) {
			for (int k = 0; k < 4; k++) {
				mColorBuffer.put(index * 4 + k, color[k]);
			}
		}
	}

	public void draw(GL10 gl) {
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		if (mColorBuffer != null) {
			// Colours are taken from the array only if beginDrawing enabled GL_COLOR_ARRAY.
			// Otherwise the current colour set by glColor4f applies.
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
	}

	/**
	 * Enables the client arrays, and texturing, that a frame of grids uses.
	 */
	public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (useTexture) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnable(GL10.GL_TEXTURE_2D);
		} else {
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
		if (useColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		} else {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}

	public static void endDrawing(GL10 gl) {
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
