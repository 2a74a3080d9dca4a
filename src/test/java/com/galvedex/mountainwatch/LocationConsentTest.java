/*
 * Robolectric tests of the location-consent screen. Its agree box starts from the stored
 * use_location_info flag. With the box ticked, OK leaves at once; with it unticked, a dialog asks
 * the user to agree or exit and writes the answer back to that flag.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.galvedex.mountainwatch.activity.MountainLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationConsentTest {

    /**
     * Reads the cb_agree box, whose starting state the screen takes from the stored flag.
     */
    private static boolean ticked(MountainLocationActivity activity) {
        return ((CheckBox) activity.findViewById(R.id.cb_agree)).isChecked();
    }

    @Test
    public void storedConsentIsTickedAndOkLeaves() {
        pref().put("use_location_info", true);
        MountainLocationActivity screen = Robolectric.setupActivity(MountainLocationActivity.class);
        assertTrue(shows(screen, R.string.text_location_agree));
        assertTrue(ticked(screen));
        click(screen, R.id.btn_ok);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void okWithoutTickAsksToAgreeOrExit() {
        MountainLocationActivity screen = Robolectric.setupActivity(MountainLocationActivity.class);
        assertFalse(ticked(screen));
        click(screen, R.id.btn_ok);
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.dialog_title_location_agree), dialogTitle());
        // The positive button only ticks the box; the screen stays open until OK is pressed again,
        // which saves true.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ticked(screen));
        assertFalse(screen.isFinishing());
        click(screen, R.id.btn_ok);
        assertTrue(screen.isFinishing());
        assertTrue(pref().getValue("use_location_info", false));

        pref().put("use_location_info", true);
        screen = Robolectric.setupActivity(MountainLocationActivity.class);
        // Unticking a stored consent and pressing OK brings up the dialog again; its negative
        // button clears the flag and closes the screen.
        click(screen, R.id.cb_agree);
        click(screen, R.id.btn_ok);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pref().getValue("use_location_info", true));
        assertTrue(screen.isFinishing());
    }
}
