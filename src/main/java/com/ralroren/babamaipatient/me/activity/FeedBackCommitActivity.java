/*
 * Confirmation screen shown after feedback is posted. Both the top return area and the central
 * button simply call finish(), which closes this screen; the feedback form has already finished
 * itself, so it is not returned to.
 */
package com.ralroren.babamaipatient.me.activity;

import android.widget.Button;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaipatient.R;

/**
 * 意见反馈提交界面
 */
public class FeedBackCommitActivity extends BaseActivity<JSONBaseEntity> {
    private LinearLayout back;
    private Button backCenter;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_feedbackcommit);
        back = (LinearLayout) findViewById(R.id.feedback_commit_return);
        backCenter = (Button) findViewById(R.id.feedback_bt_back);
        back.setOnClickListener(this);
        backCenter.setOnClickListener(this);
    }

    /**
     * Both handled ids lead to the same finish() call, and any other id is ignored after the base
     * handling runs.
     */
    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.feedback_commit_return:
                finish();
                break;
            case R.id.feedback_bt_back:
                finish();
                break;
            default:
                break;
        }
    }

}
