// Stand-in for the Umeng update SDK's UpdateResponse: a newer version's changelog, version and APK URL.
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	public String updateLog;
	public String version;
	/** URL of the APK */
	public String path;
}
