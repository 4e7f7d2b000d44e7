/*
 * Shows the preferences from R.xml.preferences inside a sliding drawer and reacts to two of them.
 * A change of wallpaper_timing reschedules the repeating change-wallpaper alarm, and a click on
 * clear_cache starts a ClearCacheThread. Drawer movement is forwarded to an optional
 * scroll-progress listener as an offset and a limit.
 */
package com.dralerio.androidwallpaper.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.androidwallpaper.R;
import com.dralerio.androidwallpaper.core.ImageBroadcastReceiver;
import com.dralerio.androidwallpaper.preference.PreferenceListFragment;
import com.dralerio.androidwallpaper.ui.widget.MultiDirectionSlidingDrawer;
import com.dralerio.androidwallpaper.ui.widget.OnHandleMoveListener;
import com.dralerio.androidwallpaper.ui.widget.OnScrollProgressListener;

import java.util.Arrays;

/**
 * The settings drawer: the preferences of res/xml/preferences.xml, kept in the default shared
 * preferences that AppPrefs reads.
 */
public class SettingsFragment extends PreferenceListFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Holds the most recently started thread; each click hands the previous one to the new one's
     * constructor.
     */
    ClearCacheThread clearCacheThread = null;
    private MultiDirectionSlidingDrawer drawer;
    private OnScrollProgressListener listener;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two keys looked up next must exist in that resource, or findPreference returns null.
        addPreferencesFromResource(R.xml.preferences);
        findPreference("wallpaper_timing").setOnPreferenceChangeListener(this);
        findPreference("clear_cache").setOnPreferenceClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        drawer = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
        drawer.setOnHandleMoveListener(new OnHandleMoveListener() {
            @Override
            public void onDrawerMove(int offset, int limit) {
                if (listener != null) {
                    // The drawer's offset and its content width, the same offset-and-limit form
                    // the slide view reports.
                    listener.onScrollProgress(offset, limit);
                }
            }
        });
        return view;
    }

    public boolean isSettingsVisible() {
        // False before the view exists.
        return drawer != null && drawer.isOpened();
    }

    public void hideSettings() {
        // Needs onCreateView to have run, since drawer is set there.
        drawer.close();
    }

    public void setOnScrollProgressListener(OnScrollProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Registered only on clear_cache, so each click here starts a new thread; true marks the click
     * handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        clearCacheThread = new ClearCacheThread(this, clearCacheThread);
        clearCacheThread.start();
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Registered only on wallpaper_timing, whose values are strings; returning true lets the
        // preference save the new value.
        scheduleAlarm(getActivity(), (String) newValue);
        return true;
    }

    /**
     * An interval timing, whose value is its interval in minutes, repeats the change-wallpaper
     * alarm that ImageBroadcastReceiver answers; any other timing cancels it.
     */
    private static void scheduleAlarm(Context context, String timing) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ImageBroadcastReceiver.class);
        intent.setAction("com.dralerio.androidwallpaper.action.CHANGE_WALLPAPER_ALARM");
        // Request code 0 and the same intent give the same PendingIntent on every call, and
        // FLAG_UPDATE_CURRENT reuses it, so setRepeating replaces the earlier alarm and cancel
        // removes it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String[] intervals = new String[] {
                context.getString(R.string.app_pref_wallpaper_timing_time_0),
                context.getString(R.string.app_pref_wallpaper_timing_time_4),
                context.getString(R.string.app_pref_wallpaper_timing_time_8),
                context.getString(R.string.app_pref_wallpaper_timing_time_12) };
        // Only the four interval strings schedule, and their values must parse as whole minutes.
        if (Arrays.asList(intervals).contains(timing)) {
            // Minutes to milliseconds: a timing of "240" gives 240 * 60 * 1000 = 14,400,000 ms, or
            // four hours.
            long interval = Long.parseLong(timing) * 60 * 1000;
            // RTC is wall-clock time and does not wake a sleeping device; the first change comes
            // one interval from now, not at once.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, alarm);
        } else {
            alarmManager.cancel(alarm);
        }
    }
}
