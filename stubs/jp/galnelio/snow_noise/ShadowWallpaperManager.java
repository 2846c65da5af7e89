/*
 * Stand-in for the system's wallpaper manager, for tests under Robolectric only. Robolectric's own
 * shadow names an SDK 36 class and drops the suggested size, so this one keeps the size suggested
 * last, as the system does, and nothing else.
 */

package jp.galnelio.snow_noise;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
    private int desiredWidth;
    private int desiredHeight;

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
        desiredWidth = minimumWidth;
        desiredHeight = minimumHeight;
    }

    @Implementation
    protected int getDesiredMinimumWidth() {
        return desiredWidth;
    }

    @Implementation
    protected int getDesiredMinimumHeight() {
        return desiredHeight;
    }
}
