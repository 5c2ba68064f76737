package com.meldavan.zoulujibuqi.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base tab. Its views are looked up through the activity, so initFragmentView() runs once the
 * fragment's view has been added to the activity.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragmentView();
    }

    public void initFragmentView() {
    }

    /**
     * Does nothing if the id is not found in the activity.
     */
    public void setOnClickThisListener(int id) {
        View view = getActivity().findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Refreshes the tab's figures; MainActivity calls it on the current tab.
     */
    public void updateShowView() {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
