/*
 * Holds the wallpaper's timing and display settings in one lazily created shared instance.
 * loadConfig reads the resource flag that allows animation and, when it is off, zeroes the fade
 * time and turns animation off. loadSettings then copies the user's choices from MyTreeSettings.
 * Call order matters: loadSettings reads the user's animation preference only while the static
 * flag is still true, so running loadConfig first lets the resource flag override the user.
 */
package com.teltario.livewallpaper.asusdayscene;

import android.content.Context;
import android.util.Log;

import com.teltario.livewallpaper.asusdayscene.settings.MyTreeSettings;

public class ConfigLoader {

	/**
	 * Static so that GLMyTreeDraw can read it directly without going through the instance; it
	 * stays true until loadConfig reads the resource.
	 */
	public static boolean sDefaultEnableAnimation = true;

    private static ConfigLoader sConfigLoader;

    /* Configure */
    public int mFixMsPerFrame = 33; //ms per frame, 1/30=33ms
    public int mFadeTime =  4000; //ms
    public int mPreviewInterval =    1000*5;//ms
    public boolean mEnableAnimation =  true;
    
    /* Setting */
    public int mDisplayMode =  0;
    public int mTimeInterval =  1000*30;//ms
    public int mStillWallpaper =  0;

    /* Test Setting */
    public boolean mTestShowFramerate =  false;
    public boolean mTestTwilight = false;
    public int mTestTwilightInterval = -1;
    public boolean mTestLocation = false;
    public int mTestLocationInterval = 1;

    /**
     * Not synchronized; whichever caller comes first creates the single instance that every later
     * call returns.
     */
    public static ConfigLoader getInstance() {
        if (sConfigLoader == null) {
            sConfigLoader = new ConfigLoader();
        }
        return sConfigLoader;
    }

    public void loadConfig(final Context context) {

        /* DPI */
        float density = context.getResources().getDisplayMetrics().density;   
        Log.v("ConfigLoader", "density=" + density);   
        int dpi = context.getResources().getDisplayMetrics().densityDpi;   
        Log.v("ConfigLoader", "dpi=" + dpi);   
        

    	sDefaultEnableAnimation = context.getResources().getBoolean(R.bool.default_enable_animation);

    	if(!sDefaultEnableAnimation)
    	{
    		// A zero fade time makes GLMyTreeDraw.run show only the current textures and skip the
    		// cross-fade.
    		mFadeTime = 0;
    		mEnableAnimation = false;
    	}
    }

    public void loadSettings(Context context) {
        mDisplayMode = MyTreeSettings.getDisplayMode(context);
        mTimeInterval = MyTreeSettings.getTimeInterval(context);
        mStillWallpaper = MyTreeSettings.getStillWallpaper(context);

        if (sDefaultEnableAnimation)
        	mEnableAnimation = MyTreeSettings.isEnableAnimation(context);
    }
}
