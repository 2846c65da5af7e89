/*
 * Robolectric tests for MyWallpaperService: the wallpaper picker finds it with its label,
 * description and thumbnail, and its engine draws at the size suggested to WallpaperManager,
 * redraws every 10 ms while visible and stops its loop on hide, surface loss or destroy. Engine
 * tests go through bindEngine, then move fake time on the paused main looper, so scheduled frames
 * run only when a test idles it.
 */
package jp.galnelio.snow_noise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;

import java.time.Duration;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyWallpaperServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private final Bitmap surface = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);

    /**
     * Binds the service and lets its engine draw on {@link #surface}, as the system does once the
     * surface exists. The size is suggested after the engine is made, so the surface change sizes it.
     */
    private Engine bindEngine() {
        Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        WallpaperManager.getInstance(context).suggestDesiredDimensions(100, 80);
        // The engine is never attached to a window, so this hidden flag is set by hand; without it
        // the engine's surface holder would refuse to lock a canvas.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // Points the shadow surface's canvas at surface, so whatever the engine draws through its
        // holder lands in the bitmap the tests read.
        ReflectionHelpers.setField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas", new Canvas(surface));
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 300, 300);
        return engine;
    }

    private boolean painted(int x, int y) {
        return surface.getPixel(x, y) != 0;
    }

    @Test
    public void thePickerListsTheWallpaper() throws Exception {
        PackageManager pm = context.getPackageManager();
        // GET_META_DATA is needed so that WallpaperInfo below can read the service's wallpaper
        // meta-data; the test relies on this service being the first match.
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(MyWallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        assertEquals(MyWallpaperService.class.getName(), services.get(0).serviceInfo.name);
        assertEquals(Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);

        WallpaperInfo info = new WallpaperInfo(context, services.get(0));
        assertEquals("Snow Noise", info.loadLabel(pm).toString());
        assertEquals(context.getString(R.string.description), info.loadDescription(pm).toString());
        assertNotNull(info.loadThumbnail(pm));
    }

    @Test
    public void theEngineDrawsAtTheSuggestedSizeWhenItsSurfaceChanges() {
        bindEngine();

        // Pixel (99, 79) is the last one inside the suggested 100 by 80 area, while points 64 px
        // past its right and bottom edges stay empty, so the 300 by 300 size passed to
        // onSurfaceChanged does not set the drawn area.
        assertEquals(true, painted(99, 79));
        assertEquals(false, painted(100 + 64, 0));
        assertEquals(false, painted(0, 80 + 64));
    }

    @Test
    public void aVisibleEngineDrawsEvery10msAndOffsetOrSizeChangesDrawAtOnceInTheSameChain() {
        Engine engine = bindEngine();
        engine.onVisibilityChanged(true);
        surface.eraseColor(0);
        looper.idleFor(Duration.ofMillis(10));
        assertEquals(true, painted(50, 50));

        looper.idleFor(Duration.ofMillis(5));
        surface.eraseColor(0);
        // This comes 5 ms into the 10 ms wait and the check below runs without idling, so the
        // frame is drawn at once; the next task at now + 10 rather than now + 5 shows the pending
        // frame was moved, not joined by a second chain.
        engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -10, 0);
        assertEquals(true, painted(50, 50));
        assertEquals(SystemClock.uptimeMillis() + 10, looper.getNextScheduledTaskTime().toMillis());

        looper.idleFor(Duration.ofMillis(5));
        // The size is the same as before, yet the call still pushes the next frame 10 ms on.
        engine.onDesiredSizeChanged(100, 80);
        assertEquals(SystemClock.uptimeMillis() + 10, looper.getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void theLoopStopsWhenHiddenWhenTheSurfaceGoesAndWhenTheEngineGoes() {
        List<Consumer<Engine>> ends = List.of(
                engine -> engine.onVisibilityChanged(false),
                engine -> engine.onSurfaceDestroyed(engine.getSurfaceHolder()),
                Engine::onDestroy);
        for (Consumer<Engine> end : ends) {
            // Each pass binds a fresh engine on the shared looper; every earlier engine has
            // already been ended, so only this engine's frames can be queued.
            Engine engine = bindEngine();
            engine.onVisibilityChanged(true);
            looper.idleFor(Duration.ofMillis(25));

            end.accept(engine);
            // Duration.ZERO means the looper holds no task at all, so nothing is left to draw
            // another frame.
            assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
        }
    }

    @Test
    public void theProfilerShowsTheFrameCountOfTheLastFullSecond() {
        Engine engine = bindEngine();
        MyWallpaperService.Profiler profiler = ReflectionHelpers.getField(engine, "profiler");
        engine.onVisibilityChanged(true);

        looper.idleFor(Duration.ofMillis(990));
        assertEquals(0, profiler.fps);
        // frames at 0 ms (surface changed, then shown) and every 10 ms up to 1000 ms
        looper.idleFor(Duration.ofMillis(10));
        assertEquals(102, profiler.fps);
        looper.idleFor(Duration.ofMillis(500));
        // Half a second into the next second the value is still the last full second's count, not
        // a running tally.
        assertEquals(102, profiler.fps);
    }
}
