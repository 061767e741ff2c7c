// Stand-in for the ShareSDK one-key-share kit (cn.sharesdk.onekeyshare.OnekeyShareTheme): no jar on
// Maven Central. Look of the share list.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
