/*
 * Shows the text from the "msg" extra in a dialog-styled activity with no title bar. Both buttons
 * only finish the activity and no result is set, so a caller cannot tell confirm from cancel.
 */
package com.ralroren.ralroren.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralroren.ralroren.R;

/**
 * 对话框样式的提示页：extra "msg" 为内容，"isHideCancel" 为 true 时只有确定按钮
 */
public class CommonAlertActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_common_alert);
        ((TextView) findViewById(R.id.msg)).setText(getIntent().getStringExtra("msg"));
        // Hides line2 together with cancel, which leaves only confirm.
        if (getIntent().getBooleanExtra("isHideCancel", false)) {
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
