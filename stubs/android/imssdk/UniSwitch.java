// Stand-in for the IMS SDK's command switch (imssdk.UniSwitch), part of the device video engine of
// the class-camera screen; no jar on Maven Central. No engine is present: components are not loaded,
// commands are accepted and do nothing, and no notification is ever sent to the callback.
package imssdk;

public class UniSwitch {

	private static final UniSwitch INSTANCE = new UniSwitch();

	private IUniSwitchCallBack callback;

	public static UniSwitch getInstance() {
		return INSTANCE;
	}

	public void setUSCallback(IUniSwitchCallBack callback) {
		this.callback = callback;
	}

	public int initializeFrame() {
		return 0;
	}

	public int loadComponent(String path) {
		return 0;
	}

	public int subNotify(String comId, int ntfId) {
		return 0;
	}

	public int executeCommand(String comId, int cmdId, String param) {
		return 0;
	}
}
