/*
 * Builds the security settings screen, with one entry for gesture settings and one for fingerprint
 * settings, each opening its own settings activity, plus a back button that closes the screen.
 * onCreate looks up the views and routes every tap to the single onClick, which switches on the
 * view id. It then asks FingerprintHelper for a status that decides whether the fingerprint entry
 * and its divider are shown.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.melrolix.jxmobileunifledplatform.R;
import group.pals.android.lib.ui.lockpattern.fingerprint.FingerprintHelper;

/**
 * 安全设置页面
 */
@NBSInstrumented
public class SafeSettingActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mGestureLayout;
    private LinearLayout mFingerprintLayout;
    private View divider;
    /**
     * Created once in onCreate, and its status is read only there, so the fingerprint entry's
     * visibility is not re-checked when the user comes back to this screen.
     */
    private FingerprintHelper fingerprintManager;
    private TextView titleText;// 标题
    private ImageButton closeButton;// 关闭
    private ImageButton backButton;// 返回


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safesetting);
        fingerprintManager = new FingerprintHelper(this,null);
        mGestureLayout = (LinearLayout) findViewById(R.id.pwd_gesture_layout);
        mFingerprintLayout = (LinearLayout) findViewById(R.id.pwd_fingerprint_layout);
        titleText = (TextView) findViewById(R.id.common_center_title_textview);
        titleText.setText("安全设置");
        closeButton = (ImageButton) findViewById(R.id.common_left_close_button);
        backButton = (ImageButton) findViewById(R.id.common_back_button);
        // The close button stays hidden and the back button is shown, but both get this listener,
        // and both finish the activity in onClick.
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        divider = findViewById(R.id.line);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        mGestureLayout.setOnClickListener(this);
        mFingerprintLayout.setOnClickListener(this);
        // Runs after divider and mFingerprintLayout are looked up, because it changes the
        // visibility of both views.
        initFingerPrint();
    }

    @Override
    public void onClick(View v) {
        // Paired with onClickEventExit at the end; no branch returns early, so every click reaches
        // the exit call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        com.growingio.android.sdk.a.a_2.a(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.pwd_gesture_layout:
                intent = new Intent(this, GestureSettingActivity.class);
                // An activity is always a Context, so the launch goes through the else branch.
                if (!(this instanceof Context)) {
                    startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                }
                break;
            case R.id.pwd_fingerprint_layout:
                intent = new Intent(this, FingerPrintSettingActivity.class);
                if (!(this instanceof Context)) {
                    startActivity(intent);
                } else {
                    com.growingio.android.sdk.a.a_2.a((Context) this, intent);
                }
                break;
            case R.id.common_left_close_button:
                SafeSettingActivity.this.finish();
                break;
            case R.id.common_back_button:
                SafeSettingActivity.this.finish();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 是否显示指纹锁
     */
    private void initFingerPrint() {
        // 状态为1时隐藏指纹入口
        if (fingerprintManager.getStatus() == 1) {
            // The divider is hidden with the entry so no stray separator remains; any status other
            // than 1 shows both.
            mFingerprintLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            mFingerprintLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

    }

}
