package com.meldavan.zoulujibuqi.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one of the fragments at a time in the container. A fragment is added the first time it is
 * shown and afterwards only hidden and shown, so its views stay in the activity. Opens on index 1.
 */
public class FragmentTabAdapter {
    private FragmentActivity activity;
    private List<Fragment> fragments;
    private int containerId;
    private OnTabChangeListener onTabChangeListener;
    private int currentTab = -1;

    public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, OnTabChangeListener onTabChangeListener) {
        this.activity = activity;
        this.fragments = fragments;
        this.containerId = containerId;
        this.onTabChangeListener = onTabChangeListener;
        setCurrentFragment(1);
    }

    public void setCurrentFragment(int index) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && currentTab != index) {
            ft.hide(fragments.get(currentTab));
        }
        Fragment fragment = fragments.get(index);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment);
        }
        ft.commitNow();
        currentTab = index;
        if (onTabChangeListener != null) {
            onTabChangeListener.OnTabChanged(index);
        }
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public interface OnTabChangeListener {
        void OnTabChanged(int index);
    }
}
