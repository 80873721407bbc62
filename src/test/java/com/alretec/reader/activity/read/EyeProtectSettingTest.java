/*
 * Opens the eye-protection screen from settings and checks the switch, its overlay window and the
 * three seek bars. Switching on or off is measured by counting the views the shadow window manager
 * holds. Values are checked both on screen and in the shared preferences. A second screen built
 * from the same intent shows what was kept, and restore puts the defaults back.
 */
package com.alretec.reader.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alretec.reader.R;
import com.alretec.reader.activity.user.MySettingActivity;
import com.alretec.reader.app.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The eye-protection settings, from the settings screen: the overlay and its three values. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectSettingTest {

    @Test
    public void switchShowsTheOverlayAndTheValuesAreKept() {
        // Lets the overlay permission check pass, so that switching on can add the overlay.
        ShadowSettings.setCanDrawOverlays(true);
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_eye_protect).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        EyeProtectSetting screen = Robolectric.buildActivity(EyeProtectSetting.class, intent).setup().get();
        CheckBox eyeSwitch = screen.findViewById(R.id.eye_switch);
        // Defaults: the switch is off and the temperature reads 1500K.
        assertFalse(eyeSwitch.isChecked());
        assertEquals("1500K", text(screen, R.id.eye_temp_progress));

        // The window count is taken before switching, so the overlay shows up as exactly one more
        // view.
        int windows = windows();
        screen.findViewById(R.id.eye_switch_layout).performClick();
        assertTrue(eyeSwitch.isChecked());
        assertTrue(MainApplication.getSharePrefer().getBoolean("is_eye_protect", false));
        assertEquals(windows + 1, windows());

        // A temperature progress of 2000 is shown and stored as 3000, intensity 40 is stored as it
        // is, and a dim of 2 is raised to 5.
        drag(screen, R.id.eye_temp_seekbar, 2000);
        drag(screen, R.id.eye_intensity_seekbar, 40);
        drag(screen, R.id.eye_dim_seekbar, 2);
        assertEquals("3000K", text(screen, R.id.eye_temp_progress));
        assertEquals(3000, MainApplication.getSharePrefer().getInt("eye_protect_temp", 0));
        assertEquals(40, MainApplication.getSharePrefer().getInt("eye_protect_intensity", 0));
        // the dimming never goes below 5%
        assertEquals("5%", text(screen, R.id.eye_dim_progress));
        assertEquals(5, MainApplication.getSharePrefer().getInt("eye_protect_dim", 0));

        // a new visit shows what was kept; "restore" goes back to the defaults
        EyeProtectSetting again = Robolectric.buildActivity(EyeProtectSetting.class, intent).setup().get();
        // The kept 3000 comes back as a progress of 2000.
        assertEquals("3000K", text(again, R.id.eye_temp_progress));
        assertEquals(2000, ((SeekBar) again.findViewById(R.id.eye_temp_seekbar)).getProgress());
        // Restore resets the temperature to 1500 and the intensity to 10%.
        again.findViewById(R.id.btn_recover).performClick();
        assertEquals(1500, MainApplication.getSharePrefer().getInt("eye_protect_temp", 0));
        assertEquals("10%", text(again, R.id.eye_intensity_progress));

        int shown = windows();
        // Switching off removes the overlay and clears the flag.
        again.findViewById(R.id.eye_switch_layout).performClick();
        assertFalse(MainApplication.getSharePrefer().getBoolean("is_eye_protect", true));
        assertEquals(shown - 1, windows());
    }

    private static void drag(EyeProtectSetting screen, int id, int progress) {
        SeekBar bar = screen.findViewById(id);
        // Calls the bar's listener with fromUser set to true, as a drag reports it, instead of
        // setting the progress on the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(EyeProtectSetting screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Counts every view the shadow window manager holds, overlays included.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().size();
    }
}
