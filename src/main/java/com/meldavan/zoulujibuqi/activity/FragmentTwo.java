/*
 * Shows today's step progress against a daily target and drives the step screen's buttons. On each
 * resume, initView wires the buttons, loads the stored target and calls updateTargetStepView,
 * which in turn calls updateShowView; initView must run first because updateShowView reads
 * progressView. updateShowView fills the stat labels and the progress ring, and opens a dialog
 * once the ring reports the target reached. Whether that dialog has already been handled is
 * remembered per date and target, through a key stored under "target_step_reached" and cached in
 * currentTargetReachedKey. onClick requires a logged-in account before acting on any button.
 */
package com.meldavan.zoulujibuqi.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.service.StepService;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.LogUtils;
import com.meldavan.zoulujibuqi.utils.StepUtils;
import com.meldavan.zoulujibuqi.view.SlideRingScaleView;

import lx.com.lxdialog.LxDialog;

public class FragmentTwo extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code used to launch TargetStepCountActivity; onActivityResult only applies a new
     * target when the result comes back with this code.
     */
    public static final int REQUEST_CODE_TARGET = 0;

    private String mParam1;
    private String mParam2;
    SlideRingScaleView progressView;
    /**
     * Current target, the divisor for the progress percentage; it is replaced by initView, by the
     * target screen's result and by the "next target" dialog button.
     */
    int targetStepCount;

    TextView startView;
    ImageView startImg;
    Dialog dialog;
    /**
     * Cached copy of the stored key, of the form date + ":" + target; it is loaded lazily by
     * isTargetWarned.
     */
    private String currentTargetReachedKey;

    public FragmentTwo() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentTwo.
     */
    public static FragmentTwo newInstance(String param1, String param2) {
        FragmentTwo fragment = new FragmentTwo();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_fragment_two, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and the target are looked up again on every resume, so a target changed elsewhere
        // is picked up when the fragment returns.
        initView();
    }

    public void initView() {
        setOnClickThisListener(R.id.action_reset_step);
        setOnClickThisListener(R.id.action_target_step);
        setOnClickThisListener(R.id.action_history_list);
        startView = getView().findViewById(R.id.tv_start);
        startImg = getView().findViewById(R.id.imv_start);
        setOnClickThisListener(R.id.action_start_step);
        progressView = getView().findViewById(R.id.slide_ring_scale_view);
        targetStepCount = AppConfig.getMyTargetStepWithDefault();
        updateTargetStepView(targetStepCount);
        updateStartView();
    }

    /**
     * Returns true when no dialog should be shown. With no current date from StepService, it
     * always returns true, so nothing is shown before the service sets a date. An empty stored key
     * makes it read storage again on the next call.
     */
    public boolean isTargetWarned() {
        if (TextUtils.isEmpty(currentTargetReachedKey)) {
            currentTargetReachedKey = AppConfig.readValue(getContext(), "target_step_reached", "");
        }
        // Both the date and the target must match. For target 6000 the key ends in ":6000", so
        // after the target becomes 6500 the key no longer matches and the dialog may appear again.
        return TextUtils.isEmpty(StepService.CURRENT_DATE)
                || (StepService.CURRENT_DATE + ":" + targetStepCount).equals(currentTargetReachedKey);
    }

    /**
     * Records the current date and target as handled, both in memory and in storage, so the dialog
     * stays closed for this pair even after a restart.
     */
    public void updateCurrentTargetReachedKey() {
        currentTargetReachedKey = StepService.CURRENT_DATE + ":" + targetStepCount;
        AppConfig.saveValue(getContext(), "target_step_reached", currentTargetReachedKey);

    }

    @Override
    public void updateShowView() {
        StepData curStepData = AppConfig.getCurStepData();
        LogUtils.d("updateStepView stepCount:" + (curStepData != null ? curStepData.getStepCount() : 0));

        try {
            if (curStepData != null) {
                ((TextView) getView().findViewById(R.id.tv_show_hot)).setText("" + curStepData.getHot());
                ((TextView) getView().findViewById(R.id.tv_show_time)).setText(DateUtilsBase.timeToString(curStepData.getTimes(), true));
                ((TextView) getView().findViewById(R.id.tv_show_distance)).setText("" + StepUtils.getDistanceKm(curStepData.getDistance()));
            }
            ((TextView) getActivity().findViewById(R.id.tv_step_count)).setText("" + curStepData.getStepCount());
            // Multiplying by 1d forces floating-point division: 3000 steps against 6000 gives 0.5
            // * 100 = 50.0, whereas int division would give 0.
            double progress = curStepData.getStepCount()
                    / (targetStepCount * 1d)
                    * 100;
            progressView.setProgress(progress);
            if (progressView.isProgressReached() && !isTargetWarned()) {
                // updateShowView runs on every step update, and this check stops a second dialog
                // from being stacked on one that is still open.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                dialog = new LxDialog.Builder(getContext()).setIcon(R.drawable.ic_target_reached)
                        .setTitle("恭喜！"+targetStepCount+"步目标已达成")
                        .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Dismissing the dialog still marks this date and target as
                                // handled, so the dialog does not reappear on the next update.
                                updateCurrentTargetReachedKey();
                            }
                        }).setPositiveButton("下一目标", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The key is saved before the target changes, so it stores the old
                                // target; the new target starts with no record.
                                updateCurrentTargetReachedKey();
                                // The new target adds 500 to the stored target, for example 6000
                                // to 6500. updateTargetStepView then recomputes the progress,
                                // which can open the dialog again at once if the steps already
                                // exceed the new target.
                                targetStepCount = AppConfig.getMyTargetStepWithDefault() + 500;
                                AppConfig.setMyTargetStep(targetStepCount);
                                updateTargetStepView(targetStepCount);
                                updateShowView();
                            }
                        })
                        .show();
                // Both calls make the dialog non-dismissable, so only a button can close it and
                // each button saves the key.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

            }
        }
        catch (Exception e) {
            LogUtils.e("updateShowView:" + e );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TARGET && resultCode == Activity.RESULT_OK) {
            // If the result lacks a "count" extra, the target is set to 0.
            int tStepCount = data.getIntExtra("count", 0);
            AppConfig.setMyTargetStep(tStepCount);
            updateTargetStepView(tStepCount);
        }
    }

    public void updateTargetStepView(int tStepCount) {
        // The field is set before updateShowView runs so the progress is computed against the new
        // target.
        targetStepCount = tStepCount;
        ((TextView) getView().findViewById(R.id.tv_target_step_count)).setText("目标步数：" + tStepCount);

        updateShowView();
    }


    @Override
    public void onClick(final View v) {
        // Without a valid login the method returns before super.onClick runs, so no button does
        // anything.
        if (!AccountUtils.checkLoginInfo(getContext(), true))
            return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_reset_step:
                ((MainActivity) getActivity()).resetStepDialog();
                break;
            case R.id.action_target_step:
                startActivityForResult(new Intent(getActivity(), TargetStepCountActivity.class), REQUEST_CODE_TARGET);
                break;
            case R.id.action_history_list:
                startActivity(new Intent(getActivity(), HistoryListActivity.class));
                break;
            case R.id.action_start_step:
                // Disabling the button blocks repeated taps while MainActivity toggles counting.
                // After 120 ms it is enabled again and the label is refreshed to match the new
                // running state.
                v.setEnabled(false);
                ((MainActivity) getActivity()).startAndStop();
                ((MainActivity) getActivity()).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                        updateStartView();
                    }
                }, 120);
                break;
        }
    }

    public void updateStartView() {
        // The views are null until initView has run, so calls made earlier do nothing.
        if (startView != null && startImg != null) {
            if (AppConfig.isStepRunning()) {
                startView.setText("暂停");
                startImg.setImageResource(R.drawable.pause);

            } else {
                startView.setText("开始");
                startImg.setImageResource(R.drawable.start);
            }
        }
    }
}
