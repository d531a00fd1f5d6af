/*
 * REPLACEMENT for the rating prompt library com.tjeannin.apprate, which no registry here serves:
 * a small working version with the members MainActivity calls. init() counts launches and keeps
 * the first launch's time in SharedPreferences; once both minimums are reached it shows the
 * custom dialog. Its positive button opens the app's store page and ends the prompts, the
 * negative one ends them, and the neutral one asks again later, counting from anew.
 */
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

public class AppRate {

    public static final String PREFS_NAME = "apprate_prefs";
    public static final String KEY_LAUNCH_COUNT = "launch_count";
    public static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    public static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private long mMinLaunchesUntilPrompt = 0;
    private long mMinDaysUntilPrompt = 0;
    private AlertDialog.Builder mCustomDialog;

    public AppRate(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        mMinLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        mMinDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    public AppRate setCustomDialog(AlertDialog.Builder customDialog) {
        mCustomDialog = customDialog;
        return this;
    }

    public void init() {
        // Only this flag stops the prompt here; the published library can also skip it after a
        // crash (setShowIfAppHasCrashed), which is not tracked here.
        if (mPrefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launchCount = mPrefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunchTime = mPrefs.getLong(KEY_FIRST_LAUNCH_TIME, 0);
        if (firstLaunchTime == 0) {
            firstLaunchTime = now;
        }
        mPrefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime).commit();

        if (launchCount >= mMinLaunchesUntilPrompt && now - firstLaunchTime >= mMinDaysUntilPrompt * DAY_MILLIS) {
            showDialog();
        }
    }

    private void showDialog() {
        final AlertDialog dialog = mCustomDialog.create();
        dialog.show();
        // The buttons keep the caller's texts; what they do is the library's part.
        setButtonAction(dialog, DialogInterface.BUTTON_POSITIVE, new Runnable() {
            public void run() {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mActivity.getPackageName())));
                mPrefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
            }
        });
        setButtonAction(dialog, DialogInterface.BUTTON_NEGATIVE, new Runnable() {
            public void run() {
                mPrefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).commit();
            }
        });
        setButtonAction(dialog, DialogInterface.BUTTON_NEUTRAL, new Runnable() {
            public void run() {
                mPrefs.edit().putLong(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis()).commit();
            }
        });
    }

    private void setButtonAction(final AlertDialog dialog, int which, final Runnable action) {
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action.run();
                dialog.dismiss();
            }
        });
    }
}
