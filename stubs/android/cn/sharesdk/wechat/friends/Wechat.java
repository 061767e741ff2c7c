// Stand-in for the ShareSDK WeChat platform (cn.sharesdk.wechat.friends.Wechat): no jar on Maven
// Central. Only its platform name is used.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
