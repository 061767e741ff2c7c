// Stand-in for the ShareSDK one-key-share kit (cn.sharesdk.onekeyshare.PlatformListFakeActivity):
// no jar on Maven Central. Only its share-button callback is used.
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {

	/** Told which entries were chosen (Platform or CustomerLogo objects) before sharing starts. */
	public interface OnShareButtonClickListener {
		void onClick(View view, List<Object> checked);
	}
}
