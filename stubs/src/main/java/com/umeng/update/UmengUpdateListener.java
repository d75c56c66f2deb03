// Stand-in for the Umeng update SDK's update listener: told the answer of each UmengUpdateAgent.update.
package com.umeng.update;

public interface UmengUpdateListener {

	int UPDATE_YES = 0;
	int UPDATE_NO = 1;

	void onUpdateReturned(int status, UpdateResponse response);
}
