/*
 * The dialog shows the still wallpaper names, with the checked row taken from MyTreeSettings. The
 * host activity must be a PreferenceActivity with a preference keyed still_wallpaper, because the
 * click handler casts the activity and looks that key up.
 */
package com.teltario.livewallpaper.asusdayscene.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.teltario.livewallpaper.asusdayscene.R;
import com.teltario.livewallpaper.asusdayscene.settings.MyTreeSettings;

/**
 * Lists the still wallpapers with the stored one checked. A choice is stored, shown as the still
 * wallpaper's summary, and closes the dialog; the running wallpaper follows it through its
 * settings listener.
 */
public class WallpaperChooserDialogFragment extends DialogFragment {

    public static WallpaperChooserDialogFragment newInstance() {
        return new WallpaperChooserDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // One array gives both the row labels and the summary text, so a stored index must fall
        // within it.
        final String[] names = activity.getResources().getStringArray(R.array.still_wallpapers_value);

        return new AlertDialog.Builder(activity)
                .setTitle(R.string.still_wallpaper_title)
                .setSingleChoiceItems(names, MyTreeSettings.getStillWallpaper(activity),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the row index and is stored as given.
                                MyTreeSettings.setStillWallpaper(activity, which);
                                ((PreferenceActivity) activity).findPreference("still_wallpaper")
                                        .setSummary(names[which]);
                                dismiss();
                            }
                        })
                .create();
    }
}
