/*
 * Drawable table with one row per scene state. Each row holds NUM_OF_TEXTURE slots of drawable
 * ids, and -1 marks an unused slot.
 */
package com.teltario.livewallpaper.asusdayscene;

public class Resource{
	 
	 public static int NUM_OF_TEXTURE = 4;
	 public static int [][] DRAWABLE = { 
	       { -1, R.drawable.light, -1, -1},
	       { -1, R.drawable.bird, R.drawable.sunset, -1},
	       { -1, R.drawable.stars_all, R.drawable.firefly, R.drawable.meteor},
	       { -1, R.drawable.snow, -1, -1},
	       { -1, R.drawable.cloud, -1, -1},
	 };
	  
}
