/*
 * Robolectric tests of the settings screen and the two text screens it opens. Choosing a
 * temperature unit writes temp_display, 100 for Celsius and 200 for Fahrenheit, and a new settings
 * screen reads it back. The menu rows start other screens, store links or a share chooser, or show
 * the manual compass dialog. The usage and auth screens display their text and close on OK.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.galvedex.mountainwatch.activity.MountainAuthActivity;
import com.galvedex.mountainwatch.activity.MountainLocationActivity;
import com.galvedex.mountainwatch.activity.MountainSettingsActivity;
import com.galvedex.mountainwatch.activity.MountainUsageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reads a radio button's checked state on the given screen.
     */
    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void unitChoiceIsSavedAndShownAgain() {
        MountainSettingsActivity settings = Robolectric.setupActivity(MountainSettingsActivity.class);
        // Celsius is ticked when no unit is stored.
        assertTrue(checked(settings, R.id.rb_cel));
        assertEquals("1.0", text(settings, R.id.tv_app_version));
        click(settings, R.id.rb_far);
        assertEquals(200, pref().getValue("temp_display", 0));

        // A new screen reads the stored 200 and ticks Fahrenheit.
        settings = Robolectric.setupActivity(MountainSettingsActivity.class);
        assertTrue(checked(settings, R.id.rb_far));
        click(settings, R.id.rb_cel);
        assertEquals(100, pref().getValue("temp_display", 0));
    }

    @Test
    public void rowsOpenTheirScreensAndIntents() {
        MountainSettingsActivity settings = Robolectric.setupActivity(MountainSettingsActivity.class);
        click(settings, R.id.ll_menu_usage);
        assertEquals(MountainUsageActivity.class.getName(), nextStarted());
        click(settings, R.id.ll_menu_location);
        assertEquals(MountainLocationActivity.class.getName(), nextStarted());
        click(settings, R.id.ll_menu_auth);
        assertEquals(MountainAuthActivity.class.getName(), nextStarted());
        click(settings, R.id.ll_menu_evaluate);
        // The rating row opens this package's store page through a market: URI.
        assertEquals("market://details?id=com.galvedex.mountainwatch",
                shadowOf(app()).getNextStartedActivity().getDataString());
        click(settings, R.id.ll_menu_recommend);
        // The recommend row wraps a share intent in a chooser; the inner intent carries the app
        // name in brackets in its subject and the store link at the end of its text.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).contains("[" + settings.getString(R.string.app_name) + "]"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.galvedex.mountainwatch"));
        // The more row searches the store by publisher.
        click(settings, R.id.ll_menu_more);
        assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(app()).getNextStartedActivity().getDataString());

        click(settings, R.id.ll_manual_compass);
        // The manual compass dialog is a DialogFragment, found by its tag.
        Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("dialog_manual_compass")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.set_manual_compass), shadowOf(dialog).getTitle());
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's dismissal runs through the main looper, so idle is needed before the check.
        idle();
        assertFalse(dialog.isShowing());

        // The home item closes settings.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void usageAndAuthScreensShowTheirTextAndCloseOnOk() {
        Activity usage = Robolectric.setupActivity(MountainUsageActivity.class);
        // Each screen displays its own text resource and finishes when OK is pressed.
        assertTrue(shows(usage, R.string.text_app_usage));
        click(usage, R.id.btn_ok);
        assertTrue(usage.isFinishing());
        Activity auth = Robolectric.setupActivity(MountainAuthActivity.class);
        assertTrue(shows(auth, R.string.text_app_auth));
        click(auth, R.id.btn_ok);
        assertTrue(auth.isFinishing());
    }
}
