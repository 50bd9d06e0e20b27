/*
 * Builds the themes screen. After the base fragment has created the view, it sets the title, finds
 * the pager and gives it an adapter over a one-element list holding a new ThemeFragment. The
 * adapter works on the child fragment manager, so the page is nested in this fragment. On detach,
 * that manager is wiped by reflection, so each attach starts with a fresh one.
 */
package com.brironia.applock.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brironia.applock.R;
import com.brironia.applock.adapter.PagerFragmentAdapter;
import com.brironia.applock.secret.client.SecretMasterClient;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Themes screen: a ViewPager holding a single ThemeFragment page.
 */
public final class ThemePagerFragment extends BaseFragment {
    private ViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private ThemeFragment themeFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecretMasterClient.getInstance();
        final View v = super.onCreateView(inflater, container, savedInstanceState);

        setActionBarTitle(R.string.menu_themes);

        viewPager = (ViewPager) findView(R.id.viewPager);
        // A new list and ThemeFragment are made on every onCreateView, so a recreated view never
        // reuses the page from the previous one.
        fragments = new ArrayList<>();
        themeFragment = new ThemeFragment();
        fragments.add(themeFragment);
        viewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), fragments));
        return v;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_frg_theme;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        try {
            // After detach, this clears the support Fragment's private child manager field by
            // reflection. A later attach then builds a new child manager instead of reusing the
            // one bound to the previous host.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so detach fails at once instead of
            // keeping the old manager.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
