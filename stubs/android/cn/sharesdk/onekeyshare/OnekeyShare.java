// Stand-in for the ShareSDK one-key-share kit (cn.sharesdk.onekeyshare.OnekeyShare): no jar on
// Maven Central. The share list offers the outside platforms (less the hidden ones) and the app's
// own entries (setCustomerLogo). No outside app can be reached, so a share to a platform is reported
// to the callback as not done (onError) unless a test has called setOutsideSharesDone(true); when
// the list is dismissed the callback gets onCancel.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

	/** Action code of "share". */
	private static final int ACTION_SHARE = 9;
	/** The outside platforms the list offers. */
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "SinaWeibo" };
	private static boolean outsideSharesDone;

	private final List<String> hidden = new ArrayList<String>();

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

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	/** Test hook: whether a share to an outside platform is reported done (default false). */
	public static void setOutsideSharesDone(boolean done) {
		outsideSharesDone = done;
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
		final List<Object> entries = new ArrayList<Object>();
		final List<String> labels = new ArrayList<String>();
		for (String name : PLATFORMS) {
			if (!hidden.contains(name)) {
				entries.add(ShareSDK.getPlatform(name));
				labels.add(name);
			}
		}
		for (CustomerLogo logo : logos) {
			entries.add(logo);
			labels.add(logo.label);
		}
		new AlertDialog.Builder(context)
				.setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Object entry = entries.get(which);
						View view = ((AlertDialog) dialog).getListView();
						if (buttonListener != null) {
							List<Object> checked = new ArrayList<Object>();
							checked.add(entry);
							buttonListener.onClick(view, checked);
						}
						if (entry instanceof CustomerLogo) {
							if (((CustomerLogo) entry).listener != null) {
								((CustomerLogo) entry).listener.onClick(view);
							}
						} else {
							share((Platform) entry);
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

	private void share(Platform platform) {
		if (callback == null) {
			return;
		}
		if (outsideSharesDone) {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			callback.onError(platform, ACTION_SHARE,
					new IllegalStateException(platform.getName() + " is not available"));
		}
	}

	private void cancelled() {
		if (callback != null) {
			callback.onCancel(null, ACTION_SHARE);
		}
	}
}
