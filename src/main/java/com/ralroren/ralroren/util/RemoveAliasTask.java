/*
 * Removes a push alias in the background through PushAgent. On success it drops the matching uid
 * and alias type from the UMengAliasEntity kept in FileStorage, then calls back. Any exception
 * during removal counts as failure and reaches the callback's failed method.
 */
package com.ralroren.ralroren.util;

import android.os.AsyncTask;

import com.ralroren.ralroren.entity.UMengAlias;
import com.ralroren.ralroren.entity.UMengAliasEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.umeng.message.PushAgent;

import java.util.List;

 class RemoveAliasTask extends AsyncTask<Void,Void,Boolean> {
    private String uid;
    private String alias;
    private String aliasType;
    private PushAgent mPushAgent;
    private UMengUtils.UMengRemoveAliasCallBack callBack;
    public RemoveAliasTask(PushAgent mPushAgent, String uid, String alias,String aliasType, UMengUtils.UMengRemoveAliasCallBack callBack){
        this.uid = uid;
        this.alias = alias;
        this.aliasType = aliasType;
        this.mPushAgent = mPushAgent;
        this.callBack = callBack;
    }
    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean flag = false;
        try {
            // Runs off the main thread; if removeAlias throws, flag stays false.
            flag = mPushAgent.removeAlias(alias, aliasType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    @Override
    protected void onPostExecute(Boolean flag) {
        // onPostExecute runs on the main thread, so the callbacks may update views.
        if(Boolean.TRUE.equals(flag)){
            UMengAliasEntity uMengAliasEntity = FileStorage.getInstance().getObjectValue("UMengAliasEntity", UMengAliasEntity.class);
            if(uMengAliasEntity != null) {
            	// An empty stored list skips the update, which leaves the current alias and the
            	// stored entity untouched.
            	if(uMengAliasEntity.getList().size()!=0){
            		 UMengAlias uMengAlias = new UMengAlias();
                     uMengAlias.setUid(uid);
                     uMengAlias.setAliasType(aliasType);
                     List<UMengAlias> list = uMengAliasEntity.getList();
                     // List.remove matches through UMengAlias.equals, against a probe that carries
                     // only uid and alias type.
                     list.remove(uMengAlias);               
                     uMengAliasEntity.setCurrentAlias(null);
                     FileStorage.getInstance().saveObjectValue("UMengAliasEntity", uMengAliasEntity);
            	}
            }
            ULog.e("AddAliasTask", "友盟删除alias成功");
            if(callBack!=null){
            	callBack.afterRemoveAlias();
            }
        }else{
        	ULog.e("AddAliasTask", "友盟删除alias失败");
        	if(callBack!=null){
            	callBack.failed();
            }
        }
    }
}
