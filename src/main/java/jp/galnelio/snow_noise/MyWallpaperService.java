/*
 * Runs a live wallpaper that keeps redrawing a tiled noise bitmap, with a frames-per-second
 * counter drawn over it. Each engine owns a SnowNoise and a Profiler. Size callbacks resize the
 * SnowNoise through onSharedPreferenceChanged. Surface, offset and visibility callbacks call
 * drawFrame, which posts drawRunner back onto the shared handler every 10 ms until the engine
 * stops being visible, or its surface or the engine itself is destroyed.
 */
package jp.galnelio.snow_noise;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class MyWallpaperService extends WallpaperService {

    /**
     * Created when the service is constructed, so posted frames run on that thread's looper. All
     * engines share it, and each engine removes only its own drawRunner.
     */
    private final Handler handler = new Handler();

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine(getResources());
    }

    //======================================================================
    //profiler
    //======================================================================
    static class Profiler
    {
        int fps = 0;
        int frame = 0;
        long time = SystemClock.uptimeMillis();

        /**
         * Counts one frame per call and, once at least 1000 ms have passed since the last reset,
         * stores the count as fps; the crossing call is included, so 59 earlier frames plus this
         * one show 60.
         */
        void Draw(Canvas canvas)
        {
            frame++;
            if(SystemClock.uptimeMillis() - time >= 1000)
            {
                fps = frame;
                frame = 0;
                time = SystemClock.uptimeMillis();
            }

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(20);
            paint.setColor(Color.WHITE);
            canvas.drawText(("" + fps), 0, 70, paint);
        }
    }

    //==========================================================
    //WallpaperEngine
    //==========================================================
    class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * drawFrame reposts this runnable, so it is also the token removed to stop the loop.
         */
        private final Runnable drawRunner = new Runnable() {
            public void run() {
                drawFrame();
            }
        };
        private boolean visible;
        private SnowNoise snowNoise;
        private Profiler profiler = new Profiler();
        SharedPreferences prefs;

        public WallpaperEngine(Resources r) {
            snowNoise = new SnowNoise(r);
            // prefs is still null here, but onSharedPreferenceChanged ignores both arguments and
            // only sets the SnowNoise size from the desired minimum dimensions.
            onSharedPreferenceChanged(prefs, null);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            super.onSurfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            onSharedPreferenceChanged(prefs, null);

            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible first means any later drawFrame call will not post another frame.
            visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
            onSharedPreferenceChanged(prefs, null);

            drawFrame();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xStep, float yStep, int xPixels, int yPixels) {
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                drawFrame();
            }
            else {
                // Removal alone pauses the loop; becoming visible again restarts it through
                // drawFrame.
                handler.removeCallbacks(drawRunner);
            }
        }

        private synchronized void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {

                    snowNoise.draw(c);
                    profiler.Draw(c);
                }
            }
            finally {
                // Unlocking in finally releases the canvas even if drawing throws; lockCanvas
                // gives null when no surface is ready, and then nothing is drawn or posted.
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Removing before reposting keeps at most one frame pending, since several callbacks
            // call drawFrame directly and would otherwise each start another loop.
            handler.removeCallbacks(drawRunner);
            if (visible) {
                handler.postDelayed(drawRunner, 10);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            snowNoise.init(getWallpaperDesiredMinimumWidth() , getWallpaperDesiredMinimumHeight() , 120);
        }
    }
}
