/*
 * Base for the app's pages. Subclasses name a layout through getLayoutId; onCreateView inflates it
 * and keeps it as rootView. Subclasses then use the helpers to find views, check whether the host
 * activity is still alive, get the application context and set the action bar title.
 */
package com.brironia.applock.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated against the container, without attaching, so the root element's layout params
        // apply.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    public abstract int getLayoutId();

    /**
     * Returns null until onCreateView has set rootView.
     */
    protected final View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    public boolean isActivityGone() {
        return (getActivity() == null || getActivity().isFinishing());
    }

    public final Context getAppContext() {
        // Returns null once the activity is gone or finishing, so callers must be ready for null
        // after that point.
        return (null != getActivity() && !isActivityGone()) ? getActivity().getApplicationContext() : null;
    }

    public final void setActionBarTitle(int res) {
        FragmentActivity activity = getActivity();
        // A host that is not an ActionBarActivity leaves the title unchanged.
        if (activity instanceof ActionBarActivity) {
            ((ActionBarActivity) activity).getSupportActionBar().setTitle(res);
        }
    }
}
