/*
 * Robolectric tests for OpenView, the activity that on launch sends the user to the system's live
 * wallpaper picker: it tries the live wallpaper list first, then the chooser action, and when
 * neither starts it shows a dialog instead of a toast. Each test installs only the picker it
 * needs, so with the check set in onlyInstalledActivitiesStart the other start attempts fail as on
 * a device.
 */
package jp.galnelio.snow_noise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenViewTest {
    private static final String CHOOSER = "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER";
    private static final ComponentName LIST = new ComponentName(
            "com.android.wallpaper.livepicker", "com.android.wallpaper.livepicker.LiveWallpaperListActivity");

    /** Makes an intent that no installed activity resolves throw ActivityNotFoundException, as on a device. */
    @Before
    public void onlyInstalledActivitiesStart() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static void install(ComponentName activity, String action) {
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves only activities whose filter has the default category, so without
        // it an implicit intent such as CHOOSER would find nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(activity);
        pm.addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void opensTheLiveWallpaperList() {
        install(LIST, Intent.ACTION_MAIN);
        OpenView activity = Robolectric.buildActivity(OpenView.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals(LIST, started.getComponent());
        // assertEquals on the whole flag set means NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertEquals("Choose \"Snow Noise\" in the list.", ShadowToast.getTextOfLatestToast());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, toast.getGravity());
        assertEquals(100, toast.getYOffset());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void theToastIsJapaneseInJapan() {
        install(LIST, Intent.ACTION_MAIN);
        Robolectric.buildActivity(OpenView.class).setup();

        // The text is matched exactly, spacing included, against the ja-rJP resources the
        // qualifier selects.
        assertEquals("リストから  \"Snow Noise\" を選択してください。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fallsBackToTheChooser() {
        // Only the chooser is installed, so starting LIST fails and the activity falls back to the
        // CHOOSER action.
        install(new ComponentName("com.android.wallpaper", "com.android.wallpaper.Chooser"), CHOOSER);
        OpenView activity = Robolectric.buildActivity(OpenView.class).setup().get();

        assertEquals(CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("Choose \"Snow Noise\" in the list.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void explainsWhenNeitherPickerOpensAndCancelCloses() {
        // Nothing is installed, so both start attempts fail.
        OpenView activity = Robolectric.buildActivity(OpenView.class).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("open faild", shadowOf(dialog).getTitle());
        assertEquals(activity.Text_en, shadowOf(dialog).getMessage());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // Because the dialog is not cancelable, back or a touch outside leaves it up; without a
        // picker no toast appears and the activity stays open until Cancel.
        assertFalse(shadowOf(dialog).isCancelable());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog hands the button click to its listener through a message on the main looper,
        // so the looper is run before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
