/*
 * Robolectric tests for SnowNoise: after init, its draw fills every pixel of its area with opaque
 * mid grey, and a later zero size leaves the earlier size in place.
 */
package jp.galnelio.snow_noise;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnowNoiseTest {
    private static final int GREY = 0xff808080;
    private final SnowNoise snowNoise = new SnowNoise(RuntimeEnvironment.getApplication().getResources());
    private final Bitmap surface = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

    @Test
    public void theNoiseCoversEveryPixelFromAnyRandomStart() {
        snowNoise.init(300, 300, 120);
        // Draw runs 20 times on a cleared bitmap, so every random start must still cover the whole
        // 300 by 300 area.
        for (int i = 0; i < 20; i++) {
            surface.eraseColor(0);
            snowNoise.draw(new Canvas(surface));
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    assertEquals(GREY, surface.getPixel(x, y));
                }
            }
        }
    }

    @Test
    public void aZeroSizeKeepsTheEarlierOne() {
        snowNoise.init(100, 200, 120);
        snowNoise.init(0, 0, 120);
        snowNoise.draw(new Canvas(surface));

        // (99, 199) is the last pixel of the 100 by 200 area; the points just past it on the right
        // and below stay 0.
        assertEquals(GREY, surface.getPixel(99, 199));
        assertEquals(0, surface.getPixel(299, 199));
        assertEquals(0, surface.getPixel(99, 299));
    }
}
