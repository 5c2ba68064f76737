/*
 * Builds a help menu from two parallel string arrays: titles become row labels, and the types at
 * the same index become row tags. A click is routed by the row's label. The contact row opens a QQ
 * chat for the number stored in the row. Account cancellation checks the network, then loads
 * account info on a background task. It either opens the cancellation status screen or asks for
 * confirmation before cancelling. Any other row opens HelperCommitActivity with its title and
 * type, and a successful return shows a thanks toast.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.net.bean.AccountInfoResult;
import com.meldavan.zoulujibuqi.net.bean.CancelAccountResult;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;
import com.meldavan.zoulujibuqi.utils.IsNetwork;
import com.meldavan.zoulujibuqi.view.CustormItemLayout;

import lx.com.lxdialog.LxDialog;

public class HelperActivity extends BaseActivity {
    /**
     * Filled by initData; onClick ignores clicks while it is still null.
     */
    String[] titles;
    /**
     * Must hold at least as many entries as titles, because types[i] is read for every title
     * index.
     */
    String[] types;
    ViewGroup containerView;
    private ListView listView;


    @Override
    protected void initPara() {
        super.initPara();
        setArrow(true);
        setBack(true);
        setTitle(true);
    }

    @Override
    public void initView() {

    }

    @Override
    public int intiLayout() {
        return R.layout.activity_helpers;
    }

    /**
     * The container is looked up on first use and reused for every later row.
     */
    private void addItem(View view) {
        if (containerView == null) {
            containerView = findViewById(R.id.ly_container);
        }
        containerView.addView(view);
    }

    private CustormItemLayout createItemView(String str) {
        CustormItemLayout itemLayout = new CustormItemLayout(getContext());
        itemLayout.setText(str);
        // Each row's click goes to this activity's onClick, which tells rows apart by their text.
        itemLayout.setOnClickListener(this);
        return itemLayout;
    }


    @Override
    public void initData() {
        titles = getResources().getStringArray(R.array.array_helper_title);
        types = getResources().getStringArray(R.array.array_helper_type);
        for (int i = 0; i < titles.length; i++) {
            String str = titles[i];
            CustormItemLayout itemLayout = createItemView(str);
            itemLayout.setTag(types[i]);
            // Only the contact row gets a value: the QQ number from resources, which onClick reads
            // back to build the chat link.
            if ("联系QQ".equals(str)) {
                itemLayout.setValue(getString(R.string.qq));
            }
            addItem(itemLayout);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v instanceof CustormItemLayout) {
            final String str = ((CustormItemLayout) v).getText();
            if (TextUtils.isEmpty(str)) return;
            if (titles == null) return;
            // The switch matches on the displayed label, so a label change in the titles array
            // must be mirrored in these cases. The tag is only read in the default case.
            switch (str) {
                case "联系QQ":
                    try {
                        String qqurl = "mqqwpa://im/chat?chat_type=wpa&uin=" + ((CustormItemLayout) v).getValue();// uin是发送过去的qq号码
                        // The chat URI is handled by the QQ app. The catch handles a failure to
                        // open it by asking the user to check that QQ is installed.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqurl)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("请检查是否安装QQ");
                    }
                    break;
                case "账号注销": {
                    if (!IsNetwork.checkConnectNet(getContext())) {
                        return;
                    }
                    new BatchAsyncTask(getContext()).setRunable(new Runnable() {
                        @Override
                        public void run() {
                            // The info is refreshed first, and the result is then read back
                            // through AccountUtils; the check depends on that order.
                            AccountUtils.getAccountInfo(getContext());
                            final AccountInfoResult resultInfo = AccountUtils.getAccountInfoResult(getContext());
                            // A non-empty cancel-application time means cancellation was already
                            // requested, so the status screen is shown instead of the confirmation
                            // dialog.
                            if (!TextUtils.isEmpty(resultInfo.getResult().getApplyCancelTime())) {
                                // The task body runs off the UI thread, so the toast and the
                                // screen change are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast("您已经申请过注销账号");
                                        Intent intent = new Intent(getContext(), UnregistAcountActivity.class);
                                        intent.putExtra("applyTime", resultInfo.getResult().getApplyCancelTime());
                                        intent.putExtra("mobile", resultInfo.getResult().getMobile());
                                        startActivity(intent);

                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showCancelAccountDialog();
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                }
                default:
                    // Any label without its own case is treated as a feedback topic. Request code
                    // 0 ties the result to onActivityResult below.
                    Intent intent = new Intent(getContext(), HelperCommitActivity.class);
                    intent.putExtra("title", str);
                    intent.putExtra("type", (String) v.getTag());
                    startActivityForResult(intent, 0);
                    break;


            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            showToast("感谢您的反馈～");
        }
    }
    
    /**
     * Asks for confirmation before cancelling. The negative button continues with cancellation on
     * a background task; the positive button has no listener and only closes the dialog.
     */
    private void showCancelAccountDialog() {
        new LxDialog.Builder(getContext()).setTitle("温馨提示")
                .setMessage(getString(R.string.unregist_account_info))
                .setNegativeButton("继续注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new BatchAsyncTask(getContext()).setRunable(new Runnable() {
                            @Override
                            public void run() {
                                CancelAccountResult.Result resultInfo = AccountUtils.cancelAccount(getContext());
                                // A null result means the cancel request failed; otherwise the
                                // status screen receives the application time, finish time and
                                // mobile number.
                                if (resultInfo != null) {
                                    Intent intent = new Intent(getContext(), UnregistAcountActivity.class);
                                    intent.putExtra("applyTime", resultInfo.getApplyTime());
                                    intent.putExtra("finishTime", resultInfo.getFinishTime());
                                    intent.putExtra("mobile", resultInfo.getMobile());
                                    startActivity(intent);
                                } else {
                                    showToast("注销失败！");
                                }
                            }
                        }).start();
                    }
                })
                .setPositiveButton("我再想想", null)
                .show();

    }
}
