package com.telvelix.phone;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric 4.18.1's own WallpaperManager shadow, which names an API 36 class
 * (android.app.wallpaper.WallpaperDescription) and so cannot load on SDK 35. The in-call card reads
 * the wallpaper as its background; a plain colour stands in for it.
 */
@Implements(WallpaperManager.class)
public class CallingShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        // A fixed colour, so the in-call card always gets a non-null background.
        return new ColorDrawable(0xFF263238);
    }
}
