package com.telnenix.api.school.android;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.js.data.model.*;
import com.telnenix.api.school.android.photo.PhotoBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 旧版后台接口的客户端。每个方法向 Server 中同名的地址 POST 参数（带 access_token 与 sig，见
 * Utility.encodeUrl；带文件时参数在地址上、文件以 multipart 发送），把回复的 JSON 解析成调用方读的模型。
 * /api/v3/client/ 的回复把内容放在 data 里，除非调用方把整个回复读作 Result/Result2。
 * HTTP 状态不是 200 时抛出 ClientException（状态码、回复内容）。
 */
public class Mobile72Client {

	/** 应用标识（OAuth2 client_id）：系统属性 mobile72.old.appKey；真实值不在仓库中 */
	public static final String APP_KEY = System.getProperty("mobile72.old.appKey", "APP_KEY_PLACEHOLDER");

	public static Gson gson = new Gson();

	private static final Server SERVER = new Server();
	private static final int TIMEOUT = 20000;

	private Token accessToken;

	public Mobile72Client(Token token) {
		accessToken = token;
	}

	public static Server getSERVER() {
		return SERVER;
	}

	public static String getAppKey() {
		return APP_KEY;
	}

	public Token getAccessToken() {
		return accessToken;
	}

	public Token getOAuthToken() {
		return accessToken;
	}

	// ////////////////////////////// 登录与令牌 ////////////////////////////

	public Token getOAuth2AccessToken(Context context, String username, String password, int usertype)
			throws ClientException {
		return accessToken = token("grant_type", "password", "client_id", APP_KEY, "username", username,
				"password", password, "user_type", usertype);
	}

	/** 为第三方应用取令牌，不替换本客户端的令牌。 */
	public Token getOAuth2AccessTokenForOtherApp(Context context, String username, String password, int usertype,
			String appKey, String appSecret) throws ClientException {
		return token("grant_type", "password", "client_id", appKey, "client_secret", appSecret, "username",
				username, "password", password, "user_type", usertype);
	}

	public Token refreshOAuth2AccessToken(Context context, String refreshToken) throws ClientException {
		return accessToken = token("grant_type", "refresh_token", "client_id", APP_KEY, "refresh_token",
				refreshToken);
	}

	/** 向 /oauth/token 请求令牌（请求本身不带令牌）。 */
	private Token token(Object... keyValues) throws ClientException {
		return parse(request(Server.URL_OAUTH_TOKEN, null, form(keyValues), null), Token.class);
	}

	// ////////////////////////////// 账号 ////////////////////////////

	public User getUser(Context context) throws ClientException {
		return call(User.class, SERVER.ACCOUNT_GETLOGGEDINUSER);
	}

	public UserInfo getUserInfo(Context context, long userId) throws ClientException {
		return call(UserInfo.class, SERVER.USER_GET_USERINFO, "user_id", userId);
	}

	public SpaceInfo getUserSpaceInfo(Context context, long userId) throws ClientException {
		return call(SpaceInfo.class, SERVER.USER_SPACE_INFO, "user_id", userId);
	}

	public V2User getLoggedUserInfo(Context context) throws ClientException {
		return data(V2User.class, SERVER.URL_GET_LOGGED_USERINFO);
	}

	public V2User getUserAllInfo(Context context, long userId) throws ClientException {
		return data(V2User.class, SERVER.URL_GET_USERINFO, "user_id", userId);
	}

	public Result editnickname(Context context, String nickname) throws ClientException {
		return call(Result.class, SERVER.ACCOUNT_EDITNICKNAME, "nickname", nickname);
	}

	public ResultError pwdset(Context context, String oldPassword, String newPassword) throws ClientException {
		return call(ResultError.class, SERVER.ACCOUNT_PWDSET, "oldpwd", oldPassword, "newpwd", newPassword);
	}

	public Result profileimage(Context context, String path) throws ClientException {
		return call(Result.class, SERVER.ACCOUNT_PROFILEIMAGE, "file", file(path));
	}

	public boolean changeSex(Context context, String sex) throws ClientException {
		return this.<Result2>call(Result2.class, SERVER.URL_CHANGE_SEX, "sex", sex).code == 0;
	}

	public boolean changeBirthday(Context context, String year, String monthDay) throws ClientException {
		return this.<Result2>call(Result2.class, SERVER.URL_CHANGE_BIRTHDAY, "year", year, "birthday", monthDay)
				.code == 0;
	}

	public Result getCheckNum(Context context, int userType, String mobile) throws ClientException {
		return call(Result.class, SERVER.URL_GET_CHECK_NUM, "user_type", userType, "mobile", mobile);
	}

	public Result setNewPwd(Context context, int userType, String mobile, String password, String checkNum)
			throws ClientException {
		return call(Result.class, SERVER.URL_SET_NEW_PWD, "user_type", userType, "mobile", mobile, "password",
				password, "code", checkNum);
	}

	public Result getNumState(Context context) throws ClientException {
		return call(Result.class, SERVER.URL_SET_GET_NUM_STATE);
	}

	public Result setNumState(Context context, int state) throws ClientException {
		return call(Result.class, SERVER.URL_SET_NUM_SHOW_STATE, "state", state);
	}

	public V2UserTlag getUserFlag(Context context) throws ClientException {
		return data(V2UserTlag.class, SERVER.URL_GET_USER_FLAG);
	}

	public Result2 SaveUserFlag(Context context, String flag) throws ClientException {
		return call(Result2.class, SERVER.URL_SAVE_USER_FLAG, "flag", flag);
	}

	public List<CardInfo> getCardInfo(Context context) throws ClientException {
		return data(list(CardInfo.class), SERVER.URL_GET_CARD_INFO);
	}

	/** clientInfo 是现成的查询串 "clientInfo=省-版本号-APP_KEY-已存版本"。 */
	public App fetchupdate(Context context, String clientInfo) throws ClientException {
		return data(App.class, SERVER.VERSION_INFO + "?" + clientInfo);
	}

	public GetPicRet getShowPic(Context context, int type) throws ClientException {
		return call(GetPicRet.class, SERVER.URL_NEW_PIC, "type", type);
	}

	/** 取作业100的令牌，存到 FH_FAMILY_EDU（token、user_id、channel_id），作业100页面从那里读。 */
	public void getFHToken(Context context, String mobile, String grade, String channelId) throws ClientException {
		JsonObject reply = call(JsonObject.class, SERVER.URL_FH_TOKEN, "mobile", mobile, "grade", grade,
				"channel_id", channelId);
		context.getSharedPreferences("FH_FAMILY_EDU", Context.MODE_PRIVATE).edit()
				.putString("token", reply.get("token").getAsString())
				.putLong("user_id", reply.get("user_id").getAsLong()).putString("channel_id", channelId).commit();
	}

	// ////////////////////////////// 好友与通讯录 ////////////////////////////

	public List<singleUser> getFriendList(Context context, String nickname, int page, int pageSize)
			throws ClientException {
		return call(list(singleUser.class), SERVER.URL_FIND_FRIEND, "nickname", nickname, "page", page,
				"page_size", pageSize);
	}

	public Result addfriend(Context context, long friendId, String message) throws ClientException {
		return call(Result.class, SERVER.ACCOUNT_ADDFRIEND, "friend_id", friendId, "message", message);
	}

	public Result2 deleteFriendV2(Context context, long friendId) throws ClientException {
		return call(Result2.class, SERVER.ACCOUNT_DELETEFRIEND_v2, "friend_id", friendId);
	}

	/** 点击拨号：平台接通老师与联系人 userId 的号码 tel。 */
	public Result pointToPointDial(Context context, long userId, String tel) throws ClientException {
		return call(Result.class, SERVER.POINTTOPOINTDIAL, "user_id", userId, "tel", tel);
	}

	public List<User> getguests(Context context, long userId, int page, int count) throws ClientException {
		return call(list(User.class), SERVER.USER_GET_GUEST, "user_id", userId, "page", page, "count", count);
	}

	public List<User> getfriends(Context context, long userId, int page, int count) throws ClientException {
		return call(list(User.class), SERVER.USER_GET_FRIENDS, "user_id", userId, "page", page, "count", count);
	}

	public Friends GetFriendGroup(Context context, long userId) throws ClientException {
		return call(Friends.class, SERVER.FRIENDGROUP, "user_id", userId);
	}

	public List<Group> getContacts(Context context, int groupType) throws ClientException {
		return data(list(Group.class), SERVER.USER_GET_CONTACTS, "group_type", groupType);
	}

	// ////////////////////////////// 短信 ////////////////////////////

	public List<RecvBox> getRecvBox(Context context, String month, int queryType, long maxMsgId)
			throws ClientException {
		return data(list(RecvBox.class), SERVER.URL_GET_RECVBOX, "month", month, "query_type", queryType,
				"max_msg_id", maxMsgId);
	}

	public List<SendBox> getSendBox(Context context, String month, int queryType, long maxMsgId)
			throws ClientException {
		return data(list(SendBox.class), SERVER.URL_GET_SENDBOX, "month", month, "query_type", queryType,
				"max_msg_id", maxMsgId);
	}

	public List<FavBox> getFavBox(Context context, int limit, int queryType, long maxMsgId) throws ClientException {
		return data(list(FavBox.class), SERVER.URL_GET_FAVBOX, "limit", limit, "query_type", queryType,
				"max_msg_id", maxMsgId);
	}

	public Result addSMSFav(Context context, long msgId, int msgType, String senderId, String senderName,
			String content, String timestamp, long studentId) throws ClientException {
		return addSMSFav(context, msgId, msgType, senderId, senderName, content, timestamp, studentId, 0);
	}

	public Result addSMSFav(Context context, long msgId, int msgType, String senderId, String senderName,
			String content, String timestamp, long studentId, long xt72chMessageId) throws ClientException {
		return call(Result.class, SERVER.URL_SMS_ADDFAV, "msg_id", msgId, "msg_type", msgType, "senderid", senderId,
				"sendername", senderName, "content", content, "timestamp", timestamp, "student_id", studentId,
				"xt72ch_message_id", xt72chMessageId);
	}

	public boolean deleteFavBox(Context context, long msgId) throws ClientException {
		return this.<Result>call(Result.class, SERVER.URL_SMS_DELETEFAV, "msg_id", msgId).result == 1;
	}

	/** receiverType 0 发给 receiverIds 中的联系人，1 发给其中的班级；sendTime 为空即立即发送。 */
	public Result sendSMS(Context context, int receiverType, String receiverIds, String content, int msgType,
			long replyMsgId, boolean toParents, String sendTime) throws ClientException {
		return call(Result.class, SERVER.URL_SEND_SMS, "receiver_type", receiverType, "receiver_ids", receiverIds,
				"content", content, "msg_type", msgType, "reply_msg_id", replyMsgId, "jzzc", toParents ? 1 : 0,
				"send_time", sendTime);
	}

	public Result sendSmsNew(Context context, int receiverType, String receiverIds, String content, int msgType,
			long replyMsgId, boolean toParents, String sendTime, String picturePath, String classIds,
			String voicePath) throws ClientException {
		return call(Result.class, SERVER.URL_SEND_SMS_NEW, "receiver_type", receiverType, "receiver_ids",
				receiverIds, "content", content, "msg_type", msgType, "reply_msg_id", replyMsgId, "jzzc",
				toParents ? 1 : 0, "send_time", sendTime, "class_ids", classIds, "picture", file(picturePath),
				"voice", file(voicePath));
	}

	// ////////////////////////////// 动态、说说、日志、留言 ////////////////////////////

	public List<Dynamic> getDynamic(Context context, ClientParameters params) throws ClientException {
		return parse(request(SERVER.DYNAMIC_GET, accessToken, params, null), list(Dynamic.class));
	}

	public List<Dynamic> getFriendDynamic(Context context) throws ClientException {
		return call(list(Dynamic.class), SERVER.URL_FRIEND_DYNAMIC);
	}

	public List<Dynamic> getFriendDynamic(Context context, int page) throws ClientException {
		return call(list(Dynamic.class), SERVER.URL_FRIEND_DYNAMIC, "page", page);
	}

	public List<Dynamic> getClassDynamic(Context context) throws ClientException {
		return call(list(Dynamic.class), SERVER.URL_CLASS_DYNAMIC);
	}

	public List<Dynamic> getClassDynamic(Context context, int page) throws ClientException {
		return call(list(Dynamic.class), SERVER.URL_CLASS_DYNAMIC, "page", page);
	}

	public GetDyncamicRet getClassDynamicV2(Context context, long classId, int feedType, int page, int pageSize)
			throws ClientException {
		return call(GetDyncamicRet.class, SERVER.URL_CLASS_DYNAMIC_V2, "class_id", classId, "feed_type", feedType,
				"page", page, "page_size", pageSize);
	}

	public GetDyncamicRet getFriendDynamicV2(Context context, int feedType, int page, int pageSize)
			throws ClientException {
		return call(GetDyncamicRet.class, SERVER.URL_FRIEND_DYNAMIC_V2, "feed_type", feedType, "page", page,
				"page_size", pageSize);
	}

	public GetDyncamicRet getUserDynamicV2(Context context, long userId, int page, int pageSize)
			throws ClientException {
		return call(GetDyncamicRet.class, SERVER.URL_USER_DYNAMIC_V2, "user_id", userId, "page", page, "page_size",
				pageSize);
	}

	public Result2 deleteDynamicV2(Context context, long postId) throws ClientException {
		return call(Result2.class, SERVER.URL_DELETE_DYNAMIC_V2, "post_id", postId);
	}

	public GetDynamicDetailRet getBlogDetailV2(Context context, long blogId) throws ClientException {
		return call(GetDynamicDetailRet.class, SERVER.URL_GET_BLOG_DETAIL_V2, "id", blogId);
	}

	public GetDynamicDetailRet getShuoshuoDetailV2(Context context, long talkId) throws ClientException {
		return call(GetDynamicDetailRet.class, SERVER.URL_GET_SHUOSHUO_DETAIL_V2, "id", talkId);
	}

	public Result2 addCommentV2(Context context, int appId, long sourceId, long sourceUserId, String content)
			throws ClientException {
		return call(Result2.class, SERVER.URL_ADD_COMMENT_V2, "app_id", appId, "source_id", sourceId,
				"source_user_id", sourceUserId, "content", content);
	}

	public Result2 deleteCommentV2(Context context, long commentId) throws ClientException {
		return call(Result2.class, SERVER.URL_DELETE_COMMENT_V2, "comment_id", commentId);
	}

	/** 一条内容的评论，各带其回复。 */
	public List<LayeringCommentV2> getCommentsV2(Context context, int appId, long sourceId) throws ClientException {
		return data(list(LayeringCommentV2.class), SERVER.URL_GET_COMMENTS_V2, "app_id", appId, "source_id",
				sourceId);
	}

	public Result2 replyCommentV2(Context context, int appId, long sourceId, long commentId, long toUserId,
			String content) throws ClientException {
		return call(Result2.class, SERVER.URL_REPLY_COMMENT_V2, "app_id", appId, "source_id", sourceId,
				"comment_id", commentId, "to_user_id", toUserId, "content", content);
	}

	public GetPraiseListRet getPraiseList(Context context, String appId, String sourceId) throws ClientException {
		return call(GetPraiseListRet.class, SERVER.URL_GET_PRAISE_LIST, "app_id", appId, "source_id", sourceId);
	}

	public Result2 addPraise(Context context, String appId, String sourceId) throws ClientException {
		return call(Result2.class, SERVER.URL_ADD_PRAISE, "app_id", appId, "source_id", sourceId);
	}

	public Result2 cancelPraise(Context context, String appId, String sourceId) throws ClientException {
		return call(Result2.class, SERVER.URL_CANCEL_PRAISE, "app_id", appId, "source_id", sourceId);
	}

	public Result addMood(Context context, String content) throws ClientException {
		return call(Result.class, SERVER.SHUOSHUO_ADD, "content", content);
	}

	/** 某用户的说说，每条作为一条动态。 */
	public List<Dynamic> getMoods(Context context, long userId, int page) throws ClientException {
		return call(list(Dynamic.class), SERVER.SHUOSHUO_LIST, "user_id", userId, "page", page);
	}

	/** 某用户的日志，每篇作为一条动态。 */
	public List<Dynamic> getBlogs(Context context, long userId, int page) throws ClientException {
		return call(list(Dynamic.class), SERVER.BLOG_LIST, "user_id", userId, "page", page);
	}

	public Result deleteMood(Context context, long moodId) throws ClientException {
		return call(Result.class, SERVER.URL_DELETE_MOOD, "id", moodId);
	}

	public Result addShuoshuoNew(Context context, String content, File image) throws ClientException {
		return call(Result.class, SERVER.URL_SEND_PIC_SHUOSHUO, "content", content, "pic", image);
	}

	public Result2 addShuoshuoV3a(Context context, String content, String picAddress) throws ClientException {
		return call(Result2.class, SERVER.URL_SEND_PIC_SHUOSHUO_V3, "content", content, "pic_url", picAddress);
	}

	public Result addGuestBook(Context context, long userId, String content) throws ClientException {
		return call(Result.class, SERVER.URL_GUESTBOOK_ADD, "user_id", userId, "content", content);
	}

	public List<LeaveMessage> getLeaveMessages(Context context, long userId, int page, int count)
			throws ClientException {
		return call(list(LeaveMessage.class), SERVER.LEAVE_MESSAGE_LIST, "user_id", userId, "page", page, "count",
				count);
	}

	public Result deleteGuestBook(Context context, long id) throws ClientException {
		return call(Result.class, SERVER.URL_DELETE_GUESTBOOK, "id", id);
	}

	public Result replyMessage(Context context, ClientParameters params) throws ClientException {
		return parse(request(SERVER.LEAVE_MESSAGE_REPLY, accessToken, params, null), Result.class);
	}

	/** 回复原文（JSON），由调用方解析；失败时 null。 */
	public String getMyCommentList(Context context, long userId, int page, int pageSize) {
		return text(SERVER.URL_MY_COMMENT_LIST, "user_id", userId, "page", page, "page_size", pageSize);
	}

	/** 同 getMyCommentList。 */
	public String getMyPraiseList(Context context, long userId, int page, int pageSize) {
		return text(SERVER.URL_MY_PRAISE_LIST, "user_id", userId, "page", page, "page_size", pageSize);
	}

	// ////////////////////////////// 相册 ////////////////////////////

	public List<PhotoBean> albumPhotos(Context context, long ownerId, long albumId, int page, String password)
			throws ClientException {
		return call(list(PhotoBean.class), SERVER.ALBUM_PHOTOS, "user_id", ownerId, "aid", albumId, "page", page,
				"password", password);
	}

	/** 某用户的相册（name、aid）。 */
	public List<Album> getAlbums(Context context, long userId, int page) throws ClientException {
		return call(list(Album.class), SERVER.ALBUM_PHOTO_LIST, "user_id", userId, "page", page);
	}

	/** 某用户的相册（albumname、albumid）。 */
	public List<Album> getAlbumsV2(Context context, long userId) throws ClientException {
		return data(list(Album.class), SERVER.URL_GET_ALBUMS_LIST_V2, "user_id", userId);
	}

	public Result deletePhoto(Context context, long photoId) throws ClientException {
		return call(Result.class, SERVER.URL_DELETE_PHOTO, "pid", photoId);
	}

	public Result uploadPhoto(Context context, String description, long albumId, String path)
			throws ClientException {
		return call(Result.class, SERVER.PHOTO_UPLOAD, "description", description, "aid", albumId, "file",
				file(path));
	}

	public Result2 uploadPhotoV2(Context context, String description, long albumId, String path)
			throws ClientException {
		return call(Result2.class, SERVER.URL_PHOTO_UPLOAD_V2, "description", description, "album_id", albumId,
				"file", file(path));
	}

	public GetPhotoDetailRet photoSingleV2(Context context, long photoId) throws ClientException {
		return call(GetPhotoDetailRet.class, SERVER.URL_GET_PHOTO_V2, "photo_id", photoId);
	}

	// ////////////////////////////// 消息中心 ////////////////////////////

	public List<XxzxMsgPack> getMsgsXxzx(Context context) throws ClientException {
		return call(list(XxzxMsgPack.class), SERVER.URL_XXZX_GET_MSGS);
	}

	public Result setMsgReadedXxzx(Context context, long messageId) throws ClientException {
		return call(Result.class, SERVER.URL_XXZX_SET_MSG_READED, "message_id", messageId);
	}

	public GetMessagePushListRet getMessagePushList(Context context, int type, int page, int pageSize,
			int clientVersion) throws ClientException {
		return call(GetMessagePushListRet.class, SERVER.URL_GET_MESSAGE_PUSH_LIST, "type", type, "page", page,
				"page_size", pageSize, "client_version", clientVersion);
	}

	public GetMessagePushByIdRet getMessagePushById(Context context, long id) throws ClientException {
		return call(GetMessagePushByIdRet.class, SERVER.URL_GET_MESSAGE_PUSH_BYID, "id", id);
	}

	public Result2 deleteMessagePush(Context context, long id) throws ClientException {
		return call(Result2.class, SERVER.URL_DELETE_MESSAGE_PUSH, "id", id);
	}

	public V2Cluster getClusterInfo(Context context, String toUserId, String type) throws ClientException {
		return data(V2Cluster.class, SERVER.URL_SETUP_CLUSTER, "to_user_id", toUserId, "type", type);
	}

	/** 聊天服务器推来的离线系统消息（position 8），列表在 data 里；不走网络。 */
	public List<OffLineMessage> getOffLineMessage(String body) {
		return gson.fromJson(gson.fromJson(body, JsonObject.class).get("data"), list(OffLineMessage.class));
	}

	/** 聊天服务器推来的一条即时消息；不走网络。 */
	public OffLineImMessage getNewReceiveMessage(String body) {
		return gson.fromJson(body, OffLineImMessage.class);
	}

	/** 失败时返回 null。 */
	public List<AdvData> getAdvFind(Context context, String position, String cityId) {
		try {
			return data(list(AdvData.class), SERVER.URL_GET_ADV_FIND, "position", position, "city_id", cityId);
		} catch (ClientException e) {
			return null;
		}
	}

	// ////////////////////////////// 统计 ////////////////////////////

	public LogRet addLog(Context context, long actionId, long sourceType, String sourceId) throws ClientException {
		return call(LogRet.class, SERVER.URL_LOG_CLICK_TIMES, "action_id", actionId, "source_type", sourceType,
				"source_id", sourceId);
	}

	public Result2 sendLogAdd(Context context, long actionId, long sectionId, long sourceId, String image)
			throws ClientException {
		return call(Result2.class, SERVER.URL_LOG_ADD, "action_id", actionId, "source_section_id", sectionId,
				"source_id", sourceId, "image", image);
	}

	public Result2 sendLogOperateRecord(Context context, String records) throws ClientException {
		return call(Result2.class, SERVER.URL_LOG_OPERATE_RECORD, "records", records);
	}

	// ////////////////////////////// 教育热点 ////////////////////////////

	public EduNewsRet getEduNews(Context context, String sectionIds, int page, int pageSize) throws ClientException {
		return call(EduNewsRet.class, SERVER.URL_EDU_NEWS, "section_ids", sectionIds, "page", page, "page_size",
				pageSize);
	}

	public EduNewsDetailRet getEduNewsDetail(Context context, String id) throws ClientException {
		return call(EduNewsDetailRet.class, SERVER.URL_EDU_NEWS_DETAIL, "id", id);
	}

	// ////////////////////////////// 宝宝在线 ////////////////////////////

	public BbzxOrderState getBbzxOrderState(Context context) throws ClientException {
		return call(BbzxOrderState.class, SERVER.URL_QUERY_LOGIN_USER_BBZX_CLASS);
	}

	public List<CameraInfo> querySchoolDevice(Context context, long schoolId) throws ClientException {
		return call(list(CameraInfo.class), SERVER.URL_QUERY_SCHOOL_DEVICE, "school_id", schoolId);
	}

	public List<BbzxRecordInfo> bbzxQueryRecord(Context context, long classId, int page, int pageSize)
			throws ClientException {
		return call(list(BbzxRecordInfo.class), SERVER.URL_QUERY_RECORD, "class_id", classId, "page", page,
				"page_size", pageSize);
	}

	public Result bbzxDeleteRecord(Context context, long recordId) throws ClientException {
		return call(Result.class, SERVER.URL_DELETE_RECORD, "record_id", recordId);
	}

	public BbzxSchoolLoginInfo bbzxQueryLoginInfo(Context context, long schoolId) throws ClientException {
		return call(BbzxSchoolLoginInfo.class, SERVER.URL_QUERY_LOGIN_INFO, "school_id", schoolId);
	}

	public List<BbzxComment> bbzxGetComments(Context context, String vcuId, String deviceId, int page, int pageSize)
			throws ClientException {
		return call(list(BbzxComment.class), SERVER.URL_BBZX_COMMENTS, "vcu_id", vcuId, "device_id", deviceId,
				"page", page, "page_size", pageSize);
	}

	public Result bbzxAddComment(Context context, String vcuId, String deviceId, String content, long parentId)
			throws ClientException {
		return call(Result.class, SERVER.URL_BBZX_ADD_COMMENT, "vcu_id", vcuId, "device_id", deviceId, "content",
				content, "parent_id", parentId);
	}

	// ////////////////////////////// 快算、我说我校、4G应用、作业活动 ////////////////////////////

	public ArticleDetail getArticleDetail(Context context, long writingId) throws ClientException {
		return call(ArticleDetail.class, SERVER.URL_GET_ARTICLE_DETAIL, "writing_id", writingId);
	}

	public Result voteArticle(Context context, long writingId) throws ClientException {
		return call(Result.class, SERVER.URL_VOTE_ARTICLE, "writing_id", writingId);
	}

	public GetWonderfulAppListRet getWonderfulAppList(Context context, int type, int page, int pageSize,
			int platform) throws ClientException {
		return call(GetWonderfulAppListRet.class, SERVER.URL_GET_WONDERFUL_APP_LIST, "type", type, "page", page,
				"page_size", pageSize, "platform", platform);
	}

	public GetWonderfulAppListRet getWonderfulAppListByContent(Context context, String content, int page,
			int pageSize) throws ClientException {
		return call(GetWonderfulAppListRet.class, SERVER.URL_GET_WONDERFUL_APP_LIST_BY_CONTENT, "content", content,
				"page", page, "page_size", pageSize);
	}

	/** 回复原文（JSON），失败时 null。 */
	public String getHxgnConfig(Context context) {
		return text(SERVER.URL_HXGNCONFIG);
	}

	/** 失败时 null。 */
	public List<HhxxtoupiaoModel> getOwnWorksAndReports(Context context) {
		try {
			return data(list(HhxxtoupiaoModel.class), SERVER.URL_OWNWORKSANDREPORTS);
		} catch (ClientException e) {
			return null;
		}
	}

	/** 回复原文（JSON），失败时 null。 */
	public String delWork(Context context, String workName) {
		return text(SERVER.URL_DELWORK, "work_name", workName);
	}

	/** 上传作品（作品名与图片）。回复原文（JSON），失败时 null。 */
	public String createWork(Context context, String workName, File image) {
		return text(SERVER.URL_CREATEWORK, "work_name", workName, "image", image);
	}

	/** 意见反馈。 */
	public Result2 saveFeedBack(Context context, String content) throws ClientException {
		return call(Result2.class, SERVER.URL_FEED_BACK_SEND, "content", content);
	}

	// ////////////////////////////// 请求与解析 ////////////////////////////

	/** 回复整体解析为 type。 */
	private <T> T call(Type type, String url, Object... keyValues) throws ClientException {
		return parse(post(url, keyValues), type);
	}

	/** 回复中的 data 解析为 type。 */
	private <T> T data(Type type, String url, Object... keyValues) throws ClientException {
		return gson.fromJson(this.<JsonObject>call(JsonObject.class, url, keyValues).get("data"), type);
	}

	/** 回复原文，失败时 null。 */
	private String text(String url, Object... keyValues) {
		try {
			return post(url, keyValues);
		} catch (ClientException e) {
			return null;
		}
	}

	private String post(String url, Object... keyValues) throws ClientException {
		return request(url, accessToken, form(keyValues), files(keyValues));
	}

	/** 键值对中的文字参数（null 不发送）。 */
	private static ClientParameters form(Object... keyValues) {
		ClientParameters params = new ClientParameters();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null && !(keyValues[i + 1] instanceof File)) {
				params.add((String) keyValues[i], String.valueOf(keyValues[i + 1]));
			}
		}
		return params;
	}

	/** 键值对中要上传的文件。 */
	private static Map<String, File> files(Object... keyValues) {
		Map<String, File> files = new LinkedHashMap<String, File>();
		for (int i = 0; i < keyValues.length; i += 2) {
			if (keyValues[i + 1] instanceof File) {
				files.put((String) keyValues[i], (File) keyValues[i + 1]);
			}
		}
		return files;
	}

	/**
	 * POST 到 url：有文件时文件以 multipart 发送，参数（连同令牌与签名）放在地址上；否则参数以表单发送。
	 * 返回回复原文。
	 */
	private String request(String url, Token token, ClientParameters params, Map<String, File> files)
			throws ClientException {
		String query = Utility.encodeUrl(params, token);
		boolean multipart = files != null && !files.isEmpty();
		String boundary = "----Mobile72Client" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(multipart ? url + (url.indexOf('?') < 0 ? "?" : "&") + query : url)
					.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + boundary
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (multipart) {
				for (Map.Entry<String, File> file : files.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					copy(new FileInputStream(file.getValue()), out);
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			} else {
				out.write(query.getBytes("UTF-8"));
			}
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
			}
			if (status != 200) {
				throw new ClientException(body.toString("UTF-8"), status);
			}
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new ClientException(String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static <T> T parse(String json, Type type) throws ClientException {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new ClientException(json);
		}
	}

	private static Type list(Class<?> type) {
		return TypeToken.getParameterized(List.class, type).getType();
	}

	/** 空路径（未选文件）为 null，不上传。 */
	private static File file(String path) {
		return path == null || path.length() == 0 ? null : new File(path);
	}
}
