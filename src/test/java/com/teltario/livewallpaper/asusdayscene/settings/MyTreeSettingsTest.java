/*
 * Drives the settings activity through Robolectric. The display mode choice enables either the
 * time interval entry or the still wallpaper entry. The still wallpaper entry opens a
 * single-choice dialog whose pick is stored and shown as the summary, and the about entry shows a
 * dialog with the version.
 */
package com.teltario.livewallpaper.asusdayscene.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.preference.Preference;
import android.widget.TextView;

import com.teltario.livewallpaper.asusdayscene.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyTreeSettingsTest {

    @Test
    public void displayModeStillWallpaperChooserAndAbout() {
        MyTreeSettings settings = Robolectric.buildActivity(MyTreeSettings.class).setup().get();
        Preference displayMode = settings.findPreference("display_mode");
        Preference timeInterval = settings.findPreference("time_interval");
        Preference stillWallpaper = settings.findPreference("still_wallpaper");
        // Value "1" sets the summary to Random and enables time_interval only; value "2" swaps
        // which of the two entries is enabled.
        settings.onPreferenceChange(displayMode, "1");
        assertEquals("Random", displayMode.getSummary());
        assertTrue(timeInterval.isEnabled());
        assertFalse(stillWallpaper.isEnabled());
        settings.onPreferenceChange(displayMode, "2");
        assertFalse(timeInterval.isEnabled());
        assertTrue(stillWallpaper.isEnabled());

        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), stillWallpaper);
        // Pending fragment transactions are run first so that the chooser is showing before the
        // latest dialog is read.
        settings.getFragmentManager().executePendingTransactions();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list opens with the stored choice checked. Clicking position 3 stores 3, sets the
        // summary to Snow and dismisses the dialog.
        assertEquals(MyTreeSettings.getStillWallpaper(settings), chooser.getListView().getCheckedItemPosition());
        chooser.getListView().performItemClick(null, 3, 3);
        assertEquals(3, MyTreeSettings.getStillWallpaper(settings));
        assertEquals("Snow", stillWallpaper.getSummary());
        assertFalse(chooser.isShowing());

        // The click listener is called directly rather than through the preference tree.
        settings.findPreference("about").getOnPreferenceClickListener()
                .onPreferenceClick(settings.findPreference("about"));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
