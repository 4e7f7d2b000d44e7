/*
 * Hosts a preference hierarchy in a support ListFragment by driving a PreferenceManager whose
 * constructor and methods it reaches through reflection. onCreate builds the manager, so
 * addPreferencesFromResource and other manager calls must come after it; inflating a resource
 * installs the screen through setPreferenceScreen. Each change calls scheduleBind, which keeps at
 * most one pending message that BindHandler turns into bindPreferences, attaching the screen to
 * the list view. Lifecycle callbacks forward activity results, stop and destroy to the manager,
 * and the screen's hierarchy state is saved and restored under the "android:preferences" bundle
 * key. Reflection failures are printed and swallowed.
 */
package com.dralerio.androidwallpaper.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public abstract class PreferenceListFragment extends ListFragment {
    private PreferenceManager preferenceManager;

    private ListView listView;
    private final Handler handler = new BindHandler(this);
    private Bundle savedState;

    private void scheduleBind() {
        // Coalesces requests: several changes before the handler runs still produce a single bind.
        if (!handler.hasMessages(0)) {
            handler.obtainMessage(0).sendToTarget();
        }
    }

    void bindPreferences() {
        // When no screen has been set or the reflective lookup fails, getScreen returns null and
        // nothing is bound.
        final PreferenceScreen screen = getScreen();
        if (screen != null) {
            ListView view = listView;
            screen.bind(view);
            if (savedState != null) {
                savedState = null;
            }
        }
    }

    // PreferenceManager's constructor is hidden, so it is created through reflection.
    private PreferenceManager createPreferenceManager() {
        PreferenceManager pm = null;
        try {
            Constructor<PreferenceManager> c = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            c.setAccessible(true);
            // On any failure the exception is printed and null is returned, which leaves
            // preferenceManager null so ensurePreferenceManager throws on the next inflate.
            pm = c.newInstance(getActivity(), 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pm;
    }

    /**
     * preferenceManager is only created in onCreate, so this must run after that callback.
     */
    private void ensurePreferenceManager() {
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    public void refresh() {
        scheduleBind();
    }

    protected abstract int getLayoutResource();

    /**
     * Any reflection error, including invoking on a null manager before onCreate, is printed and
     * the method returns null, so every caller must handle a null screen.
     */
    public PreferenceScreen getScreen() {
        PreferenceScreen pm = null;
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            m.setAccessible(true);
            pm = (PreferenceScreen) m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pm;
    }

    public Preference findPreference(CharSequence key) {
        // Returns null before onCreate has created the manager.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        // The subclass layout must contain a ListView with id android.R.id.list, or the scroll bar
        // call below throws.
        final View root = inflater.inflate(getLayoutResource(), null);
        this.listView = (ListView) root.findViewById(android.R.id.list);
        this.listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        return root;
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The bind runs later from the handler and does nothing if no screen has been set by then.
        refresh();
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            m.setAccessible(true);
            // A bind is scheduled and the activity title is copied from the screen only when the
            // reflected setPreferences returns true and the screen is non-null.
            boolean result = (Boolean) m.invoke(preferenceManager, preferenceScreen);
            if (result && (preferenceScreen != null)) {
                scheduleBind();
                final CharSequence title = getScreen().getTitle();
                if (title != null) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.setTitle(title);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPreferencesFromResource(final int resId) {
        ensurePreferenceManager();
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            m.setAccessible(true);
            // The current screen is passed as the root argument of the hidden inflate call; any
            // reflection failure is printed and the screen is left as it was.
            PreferenceScreen inflate = (PreferenceScreen) m.invoke(preferenceManager, getActivity(), resId, getScreen());
            setPreferenceScreen(inflate);
            // Harmless if setPreferenceScreen already queued a bind, since scheduleBind skips a
            // message that is still pending.
            scheduleBind();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        preferenceManager = createPreferenceManager();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring needs a screen already in place, so preferences should be added in onCreate;
        // otherwise getScreen is null and the saved state is skipped.
        restorePreferenceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // State is written only when a screen exists, under the same key restorePreferenceState
        // reads.
        final PreferenceScreen preferenceScreen = getScreen();
        if (preferenceScreen != null) {
            Bundle container = new Bundle();
            preferenceScreen.saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
        super.onSaveInstanceState(outState);
    }

    public void restorePreferenceState(Bundle container) {
        if (container != null) {
            final Bundle state = container.getBundle("android:preferences");
            if (state != null) {
                final PreferenceScreen preferenceScreen = getScreen();
                if (preferenceScreen != null) {
                    preferenceScreen.restoreHierarchyState(state);
                    savedState = container;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stop and destroy are forwarded through hidden dispatch methods; errors are printed
            // and the lifecycle continues.
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listView = null;
        try {
            Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            m.setAccessible(true);
            m.invoke(preferenceManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
