// Stand-in for the ShareSDK one-key-share kit (cn.sharesdk.onekeyshare.CustomerLogo): no jar on
// Maven Central. An app-defined entry of the share list (label, icons, click action).
package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public Bitmap enableLogo;
	public Bitmap disableLogo;
	public String label;
	public View.OnClickListener listener;
}
