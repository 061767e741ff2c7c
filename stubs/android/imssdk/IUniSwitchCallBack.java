// Stand-in for the IMS SDK's notification callback (imssdk.IUniSwitchCallBack), part of the device
// video engine of the class-camera screen; no jar on Maven Central.
package imssdk;

public interface IUniSwitchCallBack {

	int notifyCallBack(String comId, int ntfId, String param);
}
