/*
 * Turns drawable resources into bitmaps sized for OpenGL ES textures and uploads them. loadBitmap
 * first reads only the image bounds and subsamples so neither side exceeds sTextureSizeLimit. It
 * then optionally scales to power-of-two sides. LoadTexture uploads a bitmap as a GL_TEXTURE_2D
 * with linear filtering and clamp-to-edge wrapping, and recycles the bitmap afterwards, so callers
 * must not touch it again.
 */
package com.teltario.livewallpaper.asusdayscene.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class MyGLUtils 
{
    /**
     * Recycles the input, so only the returned bitmap stays usable.
     */
    public static Bitmap resizedBitmap(Bitmap bitmap, int width, int height, boolean filter)
    {
    	Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
    	bitmap.recycle();
    	
    	return scaled;
    }
    
    public static int LoadTexture( GL10 gl, Context ctx, int id, boolean resize ) 
    {
        Bitmap bitmap = loadBitmap(ctx, id, resize);
        return LoadTexture(gl, bitmap, resize );
    }
    
    /**
     * Casts to GL11, so the context must implement it or a ClassCastException is thrown. Returns
     * 0, with no texture generated, for a null bitmap.
     */
    public static int LoadTexture( GL10 gl10, Bitmap bitmap, boolean resize ) 
    {
        GL11 gl = (GL11) gl10;
        
        int textures[] = new int[1];
        if( bitmap == null )
        {
            Log.e("MyTreeService", "bitmap is null ");
            return textures[0];
        }
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);
        
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_CLAMP_TO_EDGE);
        
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        
        // Without resizing, sets the OES crop rectangle to the whole bitmap, starting at its
        // bottom edge with negative height, so the image is read vertically flipped when the
        // texture is drawn through that rectangle.
        if( !resize )
        {
            // Adjust Crop window
            int[] crop = new int[4];
            crop[0] = 0;
            crop[1] = height;
            crop[2] = width;
            crop[3] = -height;
            gl.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        }
        
        // texImage2D has already copied the pixels into GL, so the bitmap is freed here; the
        // caller's reference becomes unusable.
        bitmap.recycle();
        
        // Both messages are logged for an out-of-memory error; the texture name is returned either
        // way.
        int error = gl.glGetError();
        if( error == GL10.GL_OUT_OF_MEMORY )
        {
            Log.e("MyTreeService", "Texture creation : out of memory");
        }
        if( error != GL10.GL_NO_ERROR )
        {
            Log.e("MyTreeService", "Texture creation fail, glError " + error );
        }
        
        return textures[0];
    }

    /**
     * Public and mutable; it drives both the subsampling and the power-of-two cap, so change it
     * before loading.
     */
    public static int sTextureSizeLimit = 2048;
    
    public static Bitmap loadBitmap(Context ctx, int drawableid, boolean resize)
    {
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	// Decodes at the resource's pixel size, ignoring screen-density scaling, so the size
    	// checks below see real dimensions.
    	opt.inScaled = false;
        opt.inJustDecodeBounds = true;
        
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize reads.
        BitmapFactory.decodeResource(ctx.getResources(), drawableid, opt);
        opt.inSampleSize = calculateInSampleSize(opt); 
        opt.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), drawableid, opt);

        if( bitmap == null )
        {
            Log.e("MyTreeService", "bitmap is null ");
            return bitmap;
        }
        
        if( resize )
        {
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        
	        // round up to the next power of two, capped by the texture size limit
	        int finalWidth = Integer.highestOneBit(width);
	        int finalHeight = Integer.highestOneBit(height);
	        if( finalWidth != width )
	        {
	            finalWidth <<= 1;
	        }
	        if( finalHeight != height )
	        {
	            finalHeight <<= 1;
	        }
	        finalWidth = Math.min(finalWidth, sTextureSizeLimit); 
	        finalHeight = Math.min(finalHeight, sTextureSizeLimit);
	        
	        // Scales only when a side changed, avoiding a needless copy and recycle.
	        if( finalWidth != width || finalHeight != height )
	        {
	    		bitmap = resizedBitmap(bitmap, finalWidth, finalHeight, true);
	        }
        }
        
        return bitmap;
    }
    
    /**
     * Doubles the sample size while either side exceeds sTextureSizeLimit, halving both sides
     * each round. For example, 4096x1024 gives 2. The result is always a power of two, and 1
     * when already within the limit.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options) {
        // Raw height and width of image
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        // Each round halves both sides. For example 5000x3000 becomes 2500x1500 and then 1250x750,
        // so the sample size is 4.
        while( width > sTextureSizeLimit || height > sTextureSizeLimit )
        {
            inSampleSize<<=1;
            width /= 2;
            height /= 2;
        }
        
        return inSampleSize;
    }    
}
