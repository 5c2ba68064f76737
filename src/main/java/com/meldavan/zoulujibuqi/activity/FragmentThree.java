/*
 * Account and settings screen. initFragmentView sends the item and header clicks to onClick, which
 * first runs the login check and then opens a settings activity, the login screen, the pay dialog
 * or a logout confirmation. updateAccountInfoView fills the user label, VIP flag and avatar from
 * the stored AccountInfoResult. onActivityCreated binds the all-time total TextViews and fills
 * them. updateShowView refreshes both parts, but only after that binding has happened.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.data.StepData;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.net.bean.AccountInfoResult;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;
import com.meldavan.zoulujibuqi.utils.ImageFileCache;

import lx.com.lxdialog.LxDialog;

/**
 * 设置、登陆、个人设置
 */
public class FragmentThree extends BaseFragment {

    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    ImageView userHead;
    TextView userView;
    ImageView imgBanner;
    ImageView vipImgView;

    private String mParam1;
    private String mParam2;

    public FragmentThree() {
        // Required empty public constructor
    }

    public static FragmentThree newInstance(String param1, String param2) {
        FragmentThree fragment = new FragmentThree();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_three, container, false);
    }

    @Override
    public void initFragmentView() {

        // Each listed id is routed to this fragment's onClick.
        setOnClickThisListener(R.id.c_item_about);
        setOnClickThisListener(R.id.c_item_helper);
        setOnClickThisListener(R.id.c_item_person);
        setOnClickThisListener(R.id.c_item_question);
        setOnClickThisListener(R.id.img_user_photo);
        setOnClickThisListener(R.id.img_banner);
        setOnClickThisListener(R.id.tv_user_id);

        updateAccountInfoView();
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped while checkLoginInfo returns false.
        if(!AccountUtils.checkLoginInfo(getContext(),true))return;
        super.onClick(v);
        switch (v.getId()) {
            case R.id.c_item_person:
                startActivity(new Intent(getActivity(), PersonSettingActivity.class));
                break;
            case R.id.c_item_about:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.c_item_helper:
                startActivity(new Intent(getActivity(), HelperActivity.class));
                break;
            case R.id.c_item_question:
                startActivity(new Intent(getActivity(), QuestionsActivity.class));
                break;
            case R.id.tv_user_id:
                // Tapping the user id opens the login screen only when AppConfig reports no login.
                if (!AppConfig.isLogined()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.img_banner:
                // The clicked banner view is passed on to the pay dialog.
                AccountUtils.openPayDialog(getContext(),v);
                break;

            case R.id.img_user_photo:
                // In this dialog the negative button, labelled "确定" (confirm), is the one that
                // logs out; the positive "取消" (cancel) has no listener and only closes the dialog.
                new LxDialog.Builder(getContext())
                        .setTitle("确认退出登录？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AccountUtils.cancelLogin(getContext());
                                ((AccountUtils.UpdateListener) getActivity()).onBack();
                            }
                        })
                        .setPositiveButton("取消", null)
                        .show();
                break;
        }
    }

    /**
     * Each view is looked up only while its field is null, so repeated refreshes reuse the same
     * references. With no account result, the prompt text is shown, VIP is off and the avatar is
     * left as it was.
     */
    public void updateAccountInfoView() {
        final AccountInfoResult accountInfoResult = AccountUtils.getAccountInfoResult(getActivity());

        if (userHead==null)userHead = getActivity().findViewById(R.id.img_user_photo);

        if (userView==null)userView = getActivity().findViewById(R.id.tv_user_id);

        if (vipImgView==null)vipImgView = getActivity().findViewById(R.id.img_vip);

        if (imgBanner==null)imgBanner = getActivity().findViewById(R.id.img_banner);

        boolean isVip=false;
        if (accountInfoResult!=null) {
            // The user counts as VIP only with more than 0 days until expiry; 0 or a negative
            // value is not VIP.
            isVip=accountInfoResult.getResult().getVipExpireDays()>0;
            userView.setText("用户："+accountInfoResult.getResult().getMobile());

            // The avatar bitmap is fetched off the main thread. The ImageView is then updated on
            // the UI thread, because views may only be touched there; the view's own post needs no
            // activity, so a fragment detached meanwhile is no problem.
            new BatchAsyncTask(getContext()).setRunable(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap= ImageFileCache.getBitmap(accountInfoResult.getResult().getHeadImg());
                    userHead.post(new Runnable() {
                        @Override
                        public void run() {
                            userHead.setImageBitmap(bitmap);
                        }
                    });
                }
            }).start();
        }else {
            userView.setText("登录开通更多权限");
        }
        vipImgView.setActivated(isVip);
        // The banner ends up hidden on every call, whatever the account state.
        imgBanner.setVisibility(View.GONE);
    }

    /**
     * Bound in onActivityCreated; tvAllStep is never assigned in this class.
     */
    TextView tvAllHot,tvAllDistance,tvAllStep,tvAllTime;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (tvAllHot==null) {
            tvAllHot= getActivity().findViewById(R.id.tv_hot_all);
        }
        if (tvAllDistance==null) {
            tvAllDistance= getActivity().findViewById(R.id.tv_distance_all);
        }
        if (tvAllTime==null) {
            tvAllTime= getActivity().findViewById(R.id.tv_time_all);
        }
        updateStepShowView();
    }

    @Override
    public void updateShowView() {
        super.updateShowView();
        // Before onActivityCreated has bound tvAllHot, nothing is refreshed, and the account views
        // are skipped too.
        if (tvAllHot==null)return;
        updateStepShowView();
        updateAccountInfoView();
    }

    private void updateStepShowView() {
        // Fills the all-time totals using the display strings that StepData itself provides.
        StepData data= AppConfig.getAllStepData();
        tvAllHot.setText(data.getHotShow());
        tvAllDistance.setText(data.getDistanceShow());
        tvAllTime.setText(data.getTimeShow());
    }

}
