/*
 * Adds and removes push aliases on a PushAgent by handing the arguments to AddAliasTask or
 * RemoveAliasTask and starting the task with execute(). Results come back through the two callback
 * interfaces declared here. removeCurrentAlias looks up the stored alias record itself and
 * forwards the current alias to removeALias.
 */
package com.ralroren.ralroren.util;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.entity.UMengAlias;
import com.ralroren.ralroren.entity.UMengAliasEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.umeng.message.PushAgent;

public class UMengUtils {
	
	/**
	 * 添加友盟Alias
	 * @param mPushAgent
	 * @param uid
	 * @param alias
	 * @param aliasType
	 * @param callback
	 */
	public static void addALias(PushAgent mPushAgent, String uid, String alias, 
			String aliasType, final UMengAddAliasCallBack callback) {
		AddAliasTask aliasTask = new AddAliasTask(mPushAgent, uid, alias, aliasType, callback);
		aliasTask.execute();
	}
	
	/**
	 * 删除alias
	 * @param mPushAgent
	 * @param uid
	 * @param alias
	 * @param aliasType
	 * @param callback
	 */
	public static void removeALias(PushAgent mPushAgent, String uid, String alias, 
			String aliasType, final UMengRemoveAliasCallBack callback) {
		RemoveAliasTask aliasTask = new RemoveAliasTask(mPushAgent, uid, alias, aliasType, callback);
		aliasTask.execute();
	}
	
	/**
	 * 移除当前登录的用户的Alias
	 */
	public static void removeCurrentAlias(final UMengRemoveAliasCallBack callback) {
		FileStorage fileStorage = FileStorage.getInstance();
		UMengAliasEntity aliasEntity 
			= fileStorage.getObjectValue("UMengAliasEntity", UMengAliasEntity.class);
		// Nothing happens, and the callback is never called, when no record is stored under
		// "UMengAliasEntity", its list is empty, or it has no current alias.
		if(aliasEntity != null && aliasEntity.getList().size() > 0) {
			UMengAlias currentAlias = aliasEntity.getCurrentAlias();
			if(currentAlias != null) {
				// The stored custom token is passed as the alias string, together with the uid and
				// alias type saved with it.
				removeALias(PushAgent.getInstance(RalroRenApplication.getInstance()), currentAlias.getUid(),
						currentAlias.getCustomToken(), currentAlias.getAliasType(), callback);
			}
		}
	}
	
	public static interface UMengRemoveAliasCallBack {
		/**
		 * 删除Alias之后的回调
		 */
		public void afterRemoveAlias();
		
		/**
		 * 失败的回调
		 */
		public void failed();
	}
	
	public static interface UMengAddAliasCallBack {
		/**
		 * 添加Alias之后的回调
		 */
		public void afterAddAlias();
		
		/**
		 * 失败的回调
		 */
		public void failed();
	}
}
