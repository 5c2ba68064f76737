/*
 * A feedback form opened from the help menu. initData reads the topic title, shown as the heading,
 * and the type from the launching intent. The submit button checks that the text is non-empty and
 * at least 4 characters, then sends type and text through AccountUtils on a background task. On
 * success it returns RESULT_OK and closes; on failure it re-enables the button and shows an error
 * toast.
 */
package com.meldavan.zoulujibuqi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.meldavan.zoulujibuqi.R;
import com.meldavan.zoulujibuqi.net.AccountUtils;
import com.meldavan.zoulujibuqi.utils.BatchAsyncTask;

public class HelperCommitActivity extends BaseActivity {

    /**
     * Topic type sent with the feedback; it stays null if the intent did not carry it.
     */
    String type;
    @Override
    public int intiLayout() {
        return R.layout.activity_helper_commit;
    }

    @Override
    protected void initPara() {
        setArrow(true);
        super.initPara();

    }

    @Override
    public void initView() {
        setOnClickThisListener(R.id.btn_commit);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            setTextById(R.id.tv_helper_name, intent.getStringExtra("title"));
            type = intent.getStringExtra("type");
        }
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_commit:
                final String text = getTextValue(R.id.tv_input_commit);
                if (TextUtils.isEmpty(text)) {
                    showToast("不能为空～");
                } else if (text.length() < 4) {
                    showToast("至少输入4个字符～");
                }
                else {
                    // The button stays disabled while the request is in flight, which blocks
                    // duplicate submissions; only the failure path enables it again.
                    v.setEnabled(false);
                    showToast("正在提交...");
                    new BatchAsyncTask(getContext()).setRunable(new Runnable() {
                        @Override
                        public void run() {
                            if (AccountUtils.addFeedback(getContext(),type, text)) {
                                // RESULT_OK makes the help screen show its thanks toast.
                                setResult(RESULT_OK, new Intent());
                                finish();
                            }
                            else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        v.setEnabled(true);
                                        showToast("提交失败～");
                                    }
                                });

                            }
                        }
                    }).start();

                }
                break;
            default:
                break;
        }

    }
}
