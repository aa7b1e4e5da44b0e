/*
 * Displays a single push message passed in by Intent. onCreate inflates the layout and calls
 * loadMessage, which fills the title, time and content fields from an XMPushMsgEntity extra. It
 * then copies those fields into the text views. The close button and the back title both just
 * finish the activity.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.base.entity.XMPushMsgEntity;

/**
 * 消息详情
 */
public class XMMsgDetailActivity extends BaseActivity {
    private final String tag = XMMsgDetailActivity.class.getSimpleName();

    private XMPushMsgEntity msg;

    private TextView titleText, timeText, detailsText;
    private ImageButton closeButton;

    private TextView backTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xm_msg_detail);
        titleText = findViewById(R.id.xm_msg_title_text);
        timeText = findViewById(R.id.xm_msg_time_text);
        detailsText = findViewById(R.id.xm_msg_details_text);
        closeButton = findViewById(R.id.common_left_close_button);
        backTitleText = findViewById(R.id.common_left_back_title_text);

        // This must run before the setText calls below, since they read the fields it fills.
        loadMessage();

        titleText.setText(title);
        timeText.setText(time);
        // Two leading tabs indent the body text.
        detailsText.setText("\t\t" + content);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                a_2.a(this, arg0);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // Behaves exactly like the close button.
        backTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                NBSEventTraceEngine.onClickEventEnter(arg0, this);
                a_2.a(this, arg0);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Filled only by loadMessage and read only in onCreate.
     */
    private String title;
    private String time;
    private String content;

    /**
     * 从 Intent 读取消息体
     */
    private void loadMessage() {
        // The extra's key is the entity's simple class name, so senders must use that key; if the
        // extra is absent, msg is null and the next line throws during onCreate.
        msg = (XMPushMsgEntity) getIntent().getSerializableExtra(XMPushMsgEntity.class.getSimpleName());
        title = msg.getTitle();
        time = msg.getTime();
        content = msg.getContent();
    }
}
