// Stand-in for the Umeng push SDK's registration callback (see PushAgent).
package com.umeng.message;

public interface IUmengRegisterCallback {

	void onRegistered(String registrationId);
}
