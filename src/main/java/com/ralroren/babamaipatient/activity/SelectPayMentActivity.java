/*
 * Declares an activity with no members of its own, so its behaviour is exactly that of
 * BaseActivity typed on JSONBaseEntity.
 */
package com.ralroren.babamaipatient.activity;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;

public class SelectPayMentActivity extends BaseActivity<JSONBaseEntity> {

}
