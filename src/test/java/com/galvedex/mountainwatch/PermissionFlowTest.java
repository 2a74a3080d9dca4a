/*
 * Robolectric tests of the three-page permission pager reached from the intro. The pages are
 * walked with buttons: btn_view_auth goes to page 1, and btn_view_location goes to page 2 only
 * when cb_agree is ticked. On page 2, OK saves use_location_info and requests fine location. The
 * tests then call onRequestPermissionsResult directly with request code 100 to play back grants
 * and denials.
 */
package com.galvedex.mountainwatch;

import static com.galvedex.mountainwatch.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.galvedex.mountainwatch.activity.MountainIntroActivity;
import com.galvedex.mountainwatch.activity.MountainPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    /**
     * The single permission the OK button requests; it is compared with the last request and
     * replayed in results.
     */
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};

    private MountainPermissionActivity mActivity;

    private ViewPager pager() {
        return mActivity.findViewById(R.id.vp_pager);
    }

    private boolean shown(int id) {
        // Compares with VISIBLE, so both invisible and gone views count as not shown.
        return mActivity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the permission screen, ticks the agree box on page 1 and goes on to page 2. */
    private void agreeAndGoToLastPage() {
        mActivity = Robolectric.setupActivity(MountainPermissionActivity.class);
        click(mActivity, R.id.btn_view_auth);
        click(mActivity, R.id.cb_agree);
        click(mActivity, R.id.btn_view_location);
    }

    @Test
    public void firstStartOpensThePermissionPager() {
        Robolectric.setupActivity(MountainIntroActivity.class);
        // On a fresh start, the intro hands off to the permission screen.
        assertEquals(MountainPermissionActivity.class.getName(), nextStarted());

        mActivity = Robolectric.setupActivity(MountainPermissionActivity.class);
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        // Page 0 shows only the button to page 1; the location button and the final auth buttons
        // stay hidden.
        assertTrue(shown(R.id.btn_view_auth));
        assertFalse(shown(R.id.btn_view_location));
        assertFalse(shown(R.id.ll_auth_button));
    }

    @Test
    public void agreeBoxUnlocksLastPageAndOk() {
        mActivity = Robolectric.setupActivity(MountainPermissionActivity.class);
        click(mActivity, R.id.btn_view_auth);
        assertEquals(1, pager().getCurrentItem());
        assertTrue(shown(R.id.btn_view_location));

        String refused = mActivity.getString(R.string.toast_message_location_agree);
        click(mActivity, R.id.btn_view_location);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getCurrentItem());
        ShadowToast.reset();
        // Swiping straight to page 2 does not get past the box: OK shows the same toast and
        // returns the pager to page 1.
        pager().setCurrentItem(2);
        click(mActivity, R.id.btn_ok);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(1, pager().getCurrentItem());
        // Nothing is saved and no permission is requested while the box is unticked.
        assertFalse(pref().getValue("use_location_info", false));
        assertNull(shadowOf(mActivity).getLastRequestedPermission());

        click(mActivity, R.id.cb_agree);
        click(mActivity, R.id.btn_view_location);
        assertEquals(2, pager().getCurrentItem());
        assertTrue(shown(R.id.ll_auth_button));
        // With the box ticked, OK stores consent and asks for fine location.
        click(mActivity, R.id.btn_ok);
        assertTrue(pref().getValue("use_location_info", false));
        assertArrayEquals(FINE, shadowOf(mActivity).getLastRequestedPermission().requestedPermissions);

        // The grant is also recorded in the shadow, so any permission check made after the
        // callback agrees with the result passed in.
        shadowOf(app()).grantPermissions(FINE);
        mActivity.onRequestPermissionsResult(100, FINE, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void denialShowsSettingsOrFinishDialog() {
        agreeAndGoToLastPage();
        click(mActivity, R.id.btn_ok);
        // A denial keeps the screen open and shows the permission dialog, whose positive button
        // opens the app's details settings.
        mActivity.onRequestPermissionsResult(100, FINE, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(mActivity.isFinishing());
        assertEquals(mActivity.getString(R.string.dialog_title_permission), dialogTitle());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted());

        // An empty result array, as delivered for a cancelled request, still leads to a dialog
        // whose negative button finishes the screen.
        mActivity.onRequestPermissionsResult(100, FINE, new int[0]);
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backDoesNothingAndExitCloses() {
        agreeAndGoToLastPage();
        // Back is ignored on this screen, while the exit button closes it.
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        click(mActivity, R.id.btn_exit);
        assertTrue(mActivity.isFinishing());
    }
}
