/*
 * Gives main-screen fragments typed access to the activity, as a BaseActivity, and to its pager
 * and slide-view fragments, which are found by their layout ids in the activity's support fragment
 * manager.
 */
package com.dralerio.androidwallpaper.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dralerio.androidwallpaper.BaseActivity;
import com.dralerio.androidwallpaper.R;

/**
 * A fragment of the main screen that reaches its sibling fragments through the activity.
 */
public class BaseFragment extends Fragment {

    public ImagePagerFragment getPagerFragment() {
        FragmentActivity activity = getActivity();
        // Null when detached or when no fragment with that id is in the layout.
        return activity == null ? null : (ImagePagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.imagePagerFragment);
    }

    public ImageSlideviewFragment getSlideFragment() {
        FragmentActivity activity = getActivity();
        return activity == null ? null : (ImageSlideviewFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.imageSlideviewFragment);
    }

    public BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        // Null rather than a ClassCastException when the host is another activity.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }
}
