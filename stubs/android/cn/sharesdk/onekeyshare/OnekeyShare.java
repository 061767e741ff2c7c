// Stand-in for the ShareSDK one-key-share kit (cn.sharesdk.onekeyshare.OnekeyShare): no jar on
// Maven Central. No third-party platform is available, so the share list offers only the app's own
// entries (setCustomerLogo); with none, or when the list is dismissed, the callback gets onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	/** Action code of "share". */
	private static final int ACTION_SHARE = 9;

	private String title;
	private String text;
	private String url;
	private String imageUrl;
	private final List<CustomerLogo> logos = new ArrayList<CustomerLogo>();
	private PlatformActionListener callback;
	private PlatformListFakeActivity.OnShareButtonClickListener buttonListener;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** No platform is listed, so there is nothing to hide. */
	public void addHiddenPlatform(String platform) {
	}

	/** The list is always shown for the user to choose from. */
	public void setSilent(boolean silent) {
	}

	/** There is one look only. */
	public void setTheme(OnekeyShareTheme theme) {
	}

	/** The list is always a dialog. */
	public void setDialogMode() {
	}

	/** No platform app is signed in through. */
	public void disableSSOWhenAuthorize() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener listener) {
		this.buttonListener = listener;
	}

	public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label,
			View.OnClickListener listener) {
		CustomerLogo logo = new CustomerLogo();
		logo.enableLogo = enableLogo;
		logo.disableLogo = disableLogo;
		logo.label = label;
		logo.listener = listener;
		logos.add(logo);
	}

	public void show(Context context) {
		if (logos.isEmpty()) {
			cancelled();
			return;
		}
		String[] labels = new String[logos.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = logos.get(i).label;
		}
		new AlertDialog.Builder(context)
				.setItems(labels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CustomerLogo logo = logos.get(which);
						View view = ((AlertDialog) dialog).getListView();
						if (buttonListener != null) {
							List<Object> checked = new ArrayList<Object>();
							checked.add(logo);
							buttonListener.onClick(view, checked);
						}
						if (logo.listener != null) {
							logo.listener.onClick(view);
						}
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelled();
					}
				})
				.show();
	}

	private void cancelled() {
		if (callback != null) {
			callback.onCancel(null, ACTION_SHARE);
		}
	}
}
