// Stand-in for the ShareSDK sharing SDK (cn.sharesdk.framework.PlatformActionListener): no jar on
// Maven Central. Callback of a platform action (authorise, read user, share).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
