/*
 * Hosts the three main tabs and exchanges messages with StepService. initView builds a
 * FragmentTabAdapter over three fragments placed in fl_layout. Its tab-change callback updates the
 * tab highlight, the title from titles and the fragment refresh together, by index. When counting
 * is on, the service is started and bound, and on connect a what=1 message is sent with
 * currentMsger as replyTo. MessengerHandler takes what=2 replies holding "stepCount" into
 * currentStep and refreshes the current fragment. Account flags in AccountUtils trigger a
 * background account fetch or a view refresh in onResume.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldavan.zoulujibuqi.AppConfig;
import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.service.StepService;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;
import com.meldavan.zoulujibuqi.utils.DateUtilsBase;
import com.meldavan.zoulujibuqi.utils.LogUtils;

import java.util.ArrayList;

import lx.com.lxdialog.LxDialog;

public class MainActivity extends BaseActivity implements  BaseFragment.OnFragmentInteractionListener, AccountUtils.UpdateListener {
    /**
     * Created on the main thread with the activity, so messages from the service are handled on
     * the main looper.
     */
    private Handler mHanlder = new MessengerHandler();
    /**
     * serverMsger is set only once the service connects; currentMsger wraps mHanlder and is sent
     * as replyTo so the service has a target for replies.
     */
    private Messenger serverMsger, currentMsger = new Messenger(mHanlder);
    ServiceConnection conn;
    /**
     * Last step count received from the service, or 0 after a reset.
     */
    long currentStep;



    private ArrayList<Fragment> fragments;
    private FragmentTabAdapter tabAdapter;
    /**
     * Indexed in step with tabIds and the fragments list: 0 report, 1 home, 2 mine.
     */
    private String[] titles = new String[] {"报告", "首页", "我的"};
    int[] tabIds = new int [] {R.id.ll_tab_1, R.id.ll_tab_2, R.id.ll_tab_3} ;
    private TextView mTitle;
    BaseFragment currentFragment;

    @Override
    protected void initPara() {
        super.initPara();
        setTitle(false);
        setBack(false);
    }


    public void updateTitle(CharSequence title) {
        if(mTitle!=null) {
            mTitle.setText(title);
        }
    }

    /**
     * Highlights only the tab at pos and clears every other one, so a pos outside 0 to 2 clears
     * all three.
     */
    public void actTabView(int pos) {
        for(int i= 0; i < tabIds.length;i++) {
            if(pos==i) {
                setActive(findViewById(tabIds[i]), true);
            } else {
                setActive(findViewById(tabIds[i]), false);
            }
        }

    }

    /**
     * Walks down through ViewGroups and sets the activated state only on leaf views, so a tab's
     * icon and text change together and the container itself is left as it is.
     */
    public void setActive(View view, boolean isActive) {
        if(view instanceof ViewGroup){
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setActive(((ViewGroup) view).getChildAt(i), isActive);
            }
            return;
        }

        view.setActivated(isActive);

    }

    @Override
    public void initView() {
        // Stores today's date in the service's static field before any service start below.
        StepService.CURRENT_DATE = DateUtilsBase.getCurrentDateSimple();
        AccountUtils.checkAppUpgrade(getContext());
        findViewById(R.id.ll_tab_2).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        mTitle = findViewById(R.id.tv_title);
        fragments = new ArrayList<>();
        fragments.add(FragmentOne.newInstance("1", "2"));
        // The home fragment is kept as currentFragment so updateShowView has a target before the
        // adapter reports one.
        currentFragment =  FragmentTwo.newInstance("1", "2");
        fragments.add(currentFragment);
        fragments.add(FragmentThree.newInstance("1", "2"));

        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.fl_layout, new FragmentTabAdapter.OnTabChangeListener() {

            @Override
            public void OnTabChanged(int index) {
                actTabView(index);
                updateTitle(titles[index]);
                updateShowView(index);
            }
        });

        setOnClickThisListener(R.id.ll_tab_1);
        setOnClickThisListener(R.id.ll_tab_2) ;
        setOnClickThisListener(R.id.ll_tab_3);
        setOnClickThisListener(R.id.baner_to_vip);

        // The service starts here only when AppConfig says counting is on; otherwise startAndStop
        // starts it later.
        if(AppConfig.isStepRunning()) {
            startStep();
        }
    }

    public void startStep(){
        startService(new Intent(MainActivity.this, StepService.class));
        bindStepService();
    }

    @Override
    public void onBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateShowView();
            }
        });
    }

    public void updateShowView() {
        updateShowView(-1);
    }

    /**
     * Takes the fragment the adapter shows now, asks it to redraw and hides the VIP banner. If no
     * fragment is known, nothing changes.
     */
    public void updateShowView(int index) {
        if(tabAdapter!=null) {
            currentFragment = (BaseFragment) tabAdapter.getCurrentFragment();
            tabAdapter.getCurrentTab();
        }
        if(currentFragment!=null) {
            currentFragment.updateShowView();
            findViewById(R.id.baner_to_vip).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fetch runs on a BatchAsyncTask, and the flag is cleared on the UI thread after it
        // finishes, so later resumes skip the fetch.
        if(AccountUtils.needRefreshLoginInfo) {
            new BatchAsyncTask(getContext()).setRunable(new Runnable() {
                @Override
                public void run() {
                    AccountUtils.getAccountInfo(getContext());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateShowView();
                            AccountUtils.needRefreshLoginInfo = false;
                        }
                    });
                }
            }).start();
        }
        // onBack posts the refresh to the UI thread; needRefreshVipInfo is not cleared here.
        if(AccountUtils.needRefreshVipInfo) {
            onBack();
        }
    }

    /**
     * 绑定服务，获取连接对象和信息对象
     */
    private void bindStepService() {
        Intent intent = new Intent(MainActivity.this, StepService.class);
        conn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtils.d("bindStepService onServiceDisconnected===");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtils.d("bindStepService onServiceConnected===");
                // Wraps the binder so messages can be sent; resetStepDialog depends on this being
                // set.
                serverMsger = new Messenger(service);
                android.os.Message message = new android.os.Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("send", "client msg");
                message.setData(bundle);
                // replyTo gives the service currentMsger as the target for its replies.
                message.replyTo = currentMsger;
                try {
                    serverMsger.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        bindService(intent,conn, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // conn is null if the service was never bound or if startAndStop already unbound it, which
        // avoids unbinding twice.
        if(conn!=null) {
            unbindService(conn);
        }
    }

    /**
     * 与服务交互的信息传递Handler
     */
    private class MessengerHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    try {
                        // A missing key gives 0 from getLong; any exception is caught, so a bad
                        // message does not escape the handler.
                        currentStep = msg.getData().getLong("stepCount");
                        updateShowView();
                     } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    }

    @Override
    public int intiLayout() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void initData() {
        AccountUtils.checkLoginInfo(getContext());
        updateShowView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_tab_1:
                tabAdapter.setCurrentFragment(0);
                break;
            case R.id.ll_tab_2:
                // Tabs 2 and 3 clear the subtitle; tab 1 leaves it.
                setTextById(R.id.title_sub, "");
                tabAdapter.setCurrentFragment(1);
                break;
            case R.id.ll_tab_3:
                setTextById(R.id.title_sub, "");
                tabAdapter.setCurrentFragment(2);
                break;
            case R.id.baner_to_vip:
                AccountUtils.openPayDialog(getContext(), v);
                break;

            default:
                super.onClick(v);
        }
        // Runs after every click, including clicks passed on to the base class.
        updateShowView();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void resetStepDialog() {
        new LxDialog.Builder(getContext()).setTitle("确定重置今天的步数吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Today's stored data is reset first, then the service is sent what=6.
                        AppConfig.resetData(DateUtilsBase.getCurrentDateSimple());
                        currentStep = 0;
                        android.os.Message message = new android.os.Message();
                        message.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putString("send", "client msg");
                        message.setData(bundle);
                        message.replyTo = currentMsger;
                        try {
                            // If the service was never bound, serverMsger is null and the second
                            // catch clause takes the exception, so the local reset and refresh
                            // still happen.
                            serverMsger.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        updateShowView();
                    }
                })
                .show();
    }

    /**
     * Toggles counting. When running, it unbinds (clearing conn) and stops the service; otherwise
     * it starts and binds the service. AppConfig.stopOrStart is called after the service change in
     * both branches.
     */
    public void startAndStop(){
        if(AppConfig.isStepRunning()) {
            if(conn!=null) {
                unbindService(conn);
                conn = null;
            }
            stopService(new Intent(MainActivity.this, StepService.class));
            AppConfig.stopOrStart();
        } else {
            startStep();
            AppConfig.stopOrStart();
        }

    }

    public Handler getHandler() {
        return mHanlder;
    }
}
