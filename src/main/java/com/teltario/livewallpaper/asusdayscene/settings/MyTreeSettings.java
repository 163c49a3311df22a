/*
 * Settings screen for the wallpaper, plus static helpers that other code uses to read its choices.
 * The display mode, time interval and still wallpaper index are stored as strings in the default
 * shared preferences and parsed to int, falling back to ConfigLoader defaults; animation is a
 * boolean. The screen loads its preferences from XML, mirrors each list's chosen entry into its
 * summary, and enables the time interval only in display mode 1 and the still wallpaper choice
 * only in mode 2.
 */
package com.teltario.livewallpaper.asusdayscene.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.teltario.livewallpaper.asusdayscene.ConfigLoader;
import com.teltario.livewallpaper.asusdayscene.MyTreeService;
import com.teltario.livewallpaper.asusdayscene.R;
import com.teltario.livewallpaper.asusdayscene.fragment.WallpaperChooserDialogFragment;

public class MyTreeSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private static final boolean DBG = MyTreeService.DEBUGV;

    private Preference mStillWallpaperPref;
    private CheckBoxPreference mEnableAnimationPref;
    private ListPreference mDisplayModePref;
    private ListPreference mTimeIntervalPref;

    /**
     * Returns 0 for a null context. A stored value that is not a decimal integer makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int getDisplayMode(Context context) {
        int iDisplayMode = 0;

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                iDisplayMode = Integer.valueOf(prefs.getString("display_mode",
                        String.valueOf(ConfigLoader.getInstance().mDisplayMode)));
            }

            if (DBG) {
                Log.d("MyTreeSettings", "getDisplayMode():Display Mode=" + iDisplayMode);
            }
        }

        return iDisplayMode;
    }

    /**
     * Same contract as getDisplayMode, for the time_interval key, defaulting to ConfigLoader's
     * mTimeInterval.
     */
    public static int getTimeInterval(Context context) {
        int iTimeInterval = 0;

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                iTimeInterval = Integer.valueOf(prefs.getString("time_interval",
                        String.valueOf(ConfigLoader.getInstance().mTimeInterval)));
            }

            if (DBG) {
                Log.d("MyTreeSettings", "getTimeInterval():Time Interval=" + iTimeInterval);
            }
        }

        return iTimeInterval;
    }

    /**
     * Same contract, for still_wallpaper. onCreate uses the result as an index into
     * still_wallpapers_value, so it must lie within that array's range.
     */
    public static int getStillWallpaper(Context context) {
        int iStillWallpaper = 0;

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                iStillWallpaper = Integer.valueOf(prefs.getString("still_wallpaper",
                        String.valueOf(ConfigLoader.getInstance().mStillWallpaper)));
            }

            if (DBG) {
                Log.d("MyTreeSettings", "getStillWallpaper():Still Wallpaper=" + iStillWallpaper);
            }
        }

        return iStillWallpaper;
    }

    /**
     * Defaults to true both for a null context and for a missing key.
     */
    public static boolean isEnableAnimation(Context context) {
        boolean enableAnimation = true;

        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs != null) {
                enableAnimation = prefs.getBoolean("animation", true);
            }

            if (DBG) {
                Log.d("MyTreeSettings", "isEnableAnimation():Enable Animation="
                        + enableAnimation);
            }
        }

        return enableAnimation;
    }

    /**
     * Stores the index as a string so that getStillWallpaper can parse it back. apply writes it to
     * disk in the background.
     */
    public static void setStillWallpaper(Context context, int stillWallpaper) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            prefs.edit().putString("still_wallpaper", String.valueOf(stillWallpaper)).apply();

            if (DBG) {
                Log.d("MyTreeSettings", "setStillWallpaper():Still Wallpaper=" + stillWallpaper);
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Hides the home icon in the action bar. The preferences are then loaded from XML, so
        // every findPreference below depends on those keys existing there.
        getActionBar().setDisplayShowHomeEnabled(false);

        addPreferencesFromResource(R.xml.mytree_settings);

        // About Setting
        Preference pref_about = findPreference("about");
        pref_about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Id 1 is the about dialog built in onCreateDialog.
                showDialog(1);
                return true;
            }
        });

        // Animation Setting
        mEnableAnimationPref = (CheckBoxPreference) findPreference("animation");
        // When the configuration disables the animation option, the checkbox is removed from the
        // screen entirely rather than shown.
        if (ConfigLoader.sDefaultEnableAnimation) {
            boolean initEnableAnimation = isEnableAnimation(MyTreeSettings.this);
            mEnableAnimationPref.setChecked(initEnableAnimation);
        } else {
            getPreferenceScreen().removePreference(mEnableAnimationPref);
        }

        // Display Mode Setting
        mDisplayModePref = (ListPreference) findPreference("display_mode");
        int initDisplayMode = getDisplayMode(MyTreeSettings.this);
        // Setting the value first makes getEntry return the matching label for the summary.
        mDisplayModePref.setValue(Integer.toString(initDisplayMode));
        mDisplayModePref.setSummary(mDisplayModePref.getEntry());
        mDisplayModePref.setOnPreferenceChangeListener(this);

        // Time Interval Setting
        mTimeIntervalPref = (ListPreference) findPreference("time_interval");
        int initTimeInterval = getTimeInterval(MyTreeSettings.this);
        mTimeIntervalPref.setValue(Integer.toString(initTimeInterval));
        mTimeIntervalPref.setSummary(mTimeIntervalPref.getEntry());
        mTimeIntervalPref.setOnPreferenceChangeListener(this);
        // The time interval is editable only in display mode 1. The same rule is reapplied
        // whenever the mode changes.
        setEnableTimeInterval(initDisplayMode);

        // Still Wallpaper Settings
        mStillWallpaperPref = findPreference("still_wallpaper");
        int initStillWallpaper = getStillWallpaper(MyTreeSettings.this);
        // Unlike the lists, the still wallpaper is a plain preference, so its summary is looked up
        // directly by the stored index.
        mStillWallpaperPref.setSummary(getResources().getStringArray(R.array.still_wallpapers_value)[initStillWallpaper]);
        setEnableStillWallpaper(initDisplayMode);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 1:
            View about_view = View.inflate(this, R.layout.about, null);
            StringBuilder versionStringBuilder = new StringBuilder(getString(R.string.version)).append(" ");

            // If the package lookup fails, the label keeps only the version prefix.
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo("com.teltario.livewallpaper.asusdayscene", PackageManager.GET_SIGNATURES);
                versionStringBuilder.append(packageInfo.versionName);
            } catch (Exception e) {

            }

            TextView version_label = about_view.findViewById(R.id.version);
            version_label.setText(versionStringBuilder.toString());

        dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setView(about_view).setView(about_view, 32, 8, 32, 8)
                .setPositiveButton(android.R.string.ok, null).create();
            break;
        }

        return dialog;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Tapping the still wallpaper entry opens the chooser dialog, and the tap is still passed
        // on to the superclass.
        if (preference.getKey().equals("still_wallpaper")) {
            WallpaperChooserDialogFragment dialog = WallpaperChooserDialogFragment.newInstance();
            dialog.show(getFragmentManager(), "dialog");
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("display_mode")) {
            // Parsed to int for the enable rules, which compare it with modes 1 and 2.
            int value = Integer.parseInt((String) newValue);

            // The value is set here, before the framework stores it, so getEntry already returns
            // the new label for the summary.
            mDisplayModePref.setValue((String) newValue);
            mDisplayModePref.setSummary(mDisplayModePref.getEntry());
            setEnableTimeInterval(value);
            setEnableStillWallpaper(value);

            if (DBG) {
                Log.d("MyTreeSettings", "onPreferenceChange():DISPLAY MODE newValue=" + newValue);
            }

        } else if (preference.getKey().equals("time_interval")) {

            mTimeIntervalPref.setValue((String) newValue);
            mTimeIntervalPref.setSummary(mTimeIntervalPref.getEntry());

            if (DBG) {
                Log.d("MyTreeSettings", "onPreferenceChange():TIME INTERVAL newValue=" + newValue);
            }
        }

        // Returning true lets the framework persist the new value to shared preferences.
        return true;
    }

    private void setEnableTimeInterval(int displayMode) {
        mTimeIntervalPref.setEnabled(displayMode == 1);
    }

    private void setEnableStillWallpaper(int displayMode) {
        mStillWallpaperPref.setEnabled(displayMode == 2);
    }
}
