/*
 * Draws a noise bitmap tiled over a stored area, shifting the tiles randomly on each call. Both
 * methods lock the instance, so a resize never lands mid-draw.
 */
package jp.galnelio.snow_noise;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class SnowNoise {
    Bitmap Image;
    private int width;
    private int height;

    SnowNoise(Resources r)
    {
        Image = BitmapFactory.decodeResource(r, R.drawable.noise);
    }

    public void init(int width, int height, int fireLevel)
    {
        synchronized (this)
        {
            // A zero keeps the old value; the area starts at 0 by 0.
            this.width = width != 0 ?width :this.width;
            this.height = height != 0 ?height :this.height;
        }
    }

    public void draw(Canvas canvas) {

        synchronized (this)
        {
            // Tile the noise image from a random negative offset to cover the surface
            int h = (int)(Math.random()*Image.getHeight()) * -1;
            // With a 64-pixel-tall image, height 200 and offset -30, rows start at -30, 34, 98 and
            // 162.
            for( ; h<height; h+= Image.getHeight())
            {
                int w = (int)(Math.random()*Image.getWidth()) * -1;
                for( ; w<width; w+= Image.getWidth())
                {
                    canvas.drawBitmap(Image, w,h, null);
                }
            }
        }
    }
}
