/*
 * Binds a push alias through the PushAgent on a background thread and keeps a record of the
 * binding under the stored UMengAliasEntity. doInBackground removes every alias listed in the
 * stored entity, saves the emptied list and then adds the new alias. onPostExecute runs on the
 * main thread, updates the stored entity from the result and then reports success or failure to
 * the optional callback. Because the background step empties the stored list first, the success
 * path usually finds an empty list and builds a fresh entity.
 */
package com.ralroren.ralroren.util;

import android.os.AsyncTask;

import com.ralroren.ralroren.entity.UMengAlias;
import com.ralroren.ralroren.entity.UMengAliasEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * alias 友盟别名相关的异步任务
 * 1.添加别名
 * 2.删除别名
 */
class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

    private PushAgent mPushAgent;

    private String alias;
    private String aliasType;
    private String uid;
    private UMengUtils.UMengAddAliasCallBack callBack;

    public AddAliasTask(PushAgent mPushAgent, String uid, String aliasString, String aliasTypeString, UMengUtils.UMengAddAliasCallBack callBack) {
        this.uid = uid;
        this.alias = aliasString;
        this.aliasType = aliasTypeString;
        this.mPushAgent = mPushAgent;
        this.callBack = callBack;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Starts as false, so an exception anywhere below leads to the failure branch in
        // onPostExecute.
        Boolean b = false;
        try {
            /*从FileStorage 里面获取UMengAliasEntity*/
            UMengAliasEntity savedEntity = FileStorage.getInstance().getObjectValue("UMengAliasEntity", UMengAliasEntity.class);
            if (savedEntity != null && savedEntity.getList().size() > 0) {
                List<UMengAlias> list = savedEntity.getList();
                ULog.e("UMengUtils", "uMengAliasEntity.getList().size() > 0 保持了多份umeng注册信息，全部需要清空！！！");
                for (UMengAlias umengAlias : list) {
                    // Each stored token is removed under its own alias type before the list is
                    // cleared and saved, so no earlier alias remains bound.
                    mPushAgent.removeAlias(umengAlias.getCustomToken(), umengAlias.getAliasType());
                }
                list.clear();
                FileStorage.getInstance().saveObjectValue("UMengAliasEntity", savedEntity);
            }
            // The result of addAlias alone decides which branch onPostExecute takes.
            b = mPushAgent.addAlias(alias, aliasType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Boolean.TRUE.equals also treats a null result as failure.
        if (Boolean.TRUE.equals(result)) {
            UMengAliasEntity uMengAliasEntity = FileStorage.getInstance().getObjectValue("UMengAliasEntity", UMengAliasEntity.class);
            /* 如果本地没有,就完全新建一份*/
            if (uMengAliasEntity == null || uMengAliasEntity.getList().size() == 0) {
                uMengAliasEntity = new UMengAliasEntity();
                List<UMengAlias> list = new ArrayList<>();
                UMengAlias uMengAlias = new UMengAlias();
                uMengAlias.setBound(true);
                uMengAlias.setUid(uid);
                uMengAlias.setCustomToken(alias);
                uMengAlias.setAliasType(aliasType);
                list.add(uMengAlias);
                uMengAliasEntity.setList(list);
                uMengAliasEntity.setCurrentAlias(uMengAlias);
                FileStorage.getInstance().saveObjectValue("UMengAliasEntity", uMengAliasEntity);
            } else {
            /*在本地缓存中根据uid找到记录将绑定标志修改，并更新到本地缓存*/
                List<UMengAlias> list = uMengAliasEntity.getList();
                for (UMengAlias uMengAlias : list) {
                    // Every entry whose uid matches is marked bound and made current, so the last
                    // match wins; if none matches, the entity is saved unchanged.
                    if (uMengAlias.getUid().equals(uid)) {
                        uMengAlias.setBound(true);
                        uMengAliasEntity.setCurrentAlias(uMengAlias);
                    }
                }
                FileStorage.getInstance().saveObjectValue("UMengAliasEntity", uMengAliasEntity);
            }
            ULog.e("AddAliasTask", "友盟alias注册成功");
            if (callBack != null) {
                callBack.afterAddAlias();
            }
        } else {
            ULog.e("AddAliasTask", "友盟alias注册失败");
            if (callBack != null) {
                callBack.failed();
            }
        }
    }
}
