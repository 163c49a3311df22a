package com.teltario.livewallpaper.asusdayscene.stubs;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the wallpaper host's attach, which can't run here: it answers isPreview() with what
 * the host gave, where attaching the engine would have set it.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

    public boolean mPreview = false;

    @Implementation
    protected boolean isPreview() {
        return mPreview;
    }
}
