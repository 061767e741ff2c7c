/*
 * Holds every backend endpoint URL the client calls, built by joining a root or versioned prefix
 * with a fixed method path. Four root hosts (main, config, push-list and homework) come from JVM
 * system properties with built-in defaults. The main host then yields the token URL and the V1, V2
 * and V3 prefixes. The static roots are computed once when the class is first loaded, and the
 * instance URL fields are computed from whatever those statics hold when each Server is
 * constructed. To aim the client at another backend, set the properties before the class loads, or
 * reassign the statics before calling new Server().
 */
package com.telnenix.api.school.android;

/**
 * 所有后台接口定义类
 * 
 */
public class Server {

	/**
	 * The body is empty, so filePath is never read and every field keeps the value it got at class
	 * load or construction. Picking up new roots still means changing the statics and building a
	 * new Server.
	 */
	public void reloadConfig(String filePath) {
		// 默认不重新加载配置
	}

	/** 后台地址：系统属性 mobile72.old.server（测试与启动命令可指向本机的后台替身） */
	public static String URL_SERVER = System.getProperty("mobile72.old.server", "http://a.edu-platform.example");
	public static String URL_OAUTH_TOKEN = URL_SERVER + "/oauth/token";
	public static String URL_SERVER_BASE = URL_SERVER + "/api";
	/**
	 * The V2 prefix is a sibling of "/api" joined by an underscore ("/api_v2"), not a folder
	 * beneath it. Changing URL_SERVER_BASE does not affect it.
	 */
	public static String URL_SERVER_BASE_V2 = URL_SERVER + "/api_v2";
	public static String URL_SERVER_BASE_V3 = URL_SERVER + "/api/v3";
	/** 配置、消息推送列表、作业100的地址：系统属性 mobile72.old.configServer / pushListServer / fhServer */
	public static String URL_SERVER_CONFIG = System.getProperty("mobile72.old.configServer", "http://d.edu-platform.example");
	/**
	 * Unless mobile72.old.pushListServer is set, this root points at the local machine on port
	 * 2182. Only URL_GET_MESSAGEPUSHLIST is built on it, so that one endpoint can go to a
	 * different host than the rest.
	 */
	public static String URL_SERVER_PUSHLIST = System.getProperty("mobile72.old.pushListServer", "http://127.0.0.1:2182");
	/**
	 * Root for the homework service. URL_FH_TOKEN is the only field built from it, so overriding
	 * mobile72.old.fhServer moves that single token call.
	 */
	public static String URL_SERVER_FH = System.getProperty("mobile72.old.fhServer", "http://homework.example");

	/**
	 * A per-instance string that no URL in this class is built from. Each Server object carries
	 * its own reassignable copy.
	 */
	public String PROVINCE = "JS";

	// 短信接口
	public String URL_GET_RECVBOX = URL_SERVER_BASE_V3 + "/client/sms.queryInbox";
	public String URL_GET_SENDBOX = URL_SERVER_BASE_V3 + "/client/sms.queryOutbox";
	/**
	 * The path suffix "queryFavbox2" must match the server method name character for character. It
	 * is not derived from the inbox or outbox names.
	 */
	public String URL_GET_FAVBOX = URL_SERVER_BASE_V3 + "/client/sms.queryFavbox2";
	public String URL_SEND_SMS = URL_SERVER_BASE_V3 + "/client/sms.sendSMS";
	/**
	 * Kept beside URL_SEND_SMS as a separate server method. The two differ only in the last path
	 * segment.
	 */
	public String URL_SEND_SMS_NEW = URL_SERVER_BASE_V3 + "/client/sms.sendSmsNew";
	public String URL_SMS_ADDFAV = URL_SERVER_BASE_V3 + "/client/sms.addFav";
	/**
	 * The lowercase "deletefav" is part of the server path, so changing its case would produce a
	 * different URL.
	 */
	public String URL_SMS_DELETEFAV = URL_SERVER_BASE_V3 + "/client/sms.deletefav";

	// //////////////////////////////通讯录相关接口////////////////////////////
	public String ACCOUNT_GETLOGGEDINUSER = URL_SERVER_BASE + "/account.getLoggedInUser";
	/**
	 * From here through the friend, blog, mood and photo groups, most fields use the V1 prefix
	 * "/api" followed by a dotted "module.method" path.
	 */
	public String ACCOUNT_FEEDBACK = URL_SERVER_BASE + "/account.feedback";
	public String ACCOUNT_PWDSET = URL_SERVER_BASE + "/account.pwdset";

	/**
	 * Each account field is computed per instance. Reassigning URL_SERVER_BASE before constructing
	 * a Server changes every one of them.
	 */
	public String ACCOUNT_EDITNICKNAME = URL_SERVER_BASE + "/account.editnickname";
	public String ACCOUNT_PROFILEIMAGE = URL_SERVER_BASE + "/account.profileimage";
	/**
	 * An older V1 form of the friend delete. URL_ACCOUNT_DELETEFRIEND and ACCOUNT_DELETEFRIEND_v2
	 * both resolve to the V3 "/client/addressbook.deleteFriend" instead.
	 */
	public String ACCOUNT_DELETEFRIEND = URL_SERVER_BASE + "/account.deletefriend";
	public String ACCOUNT_ADDFRIEND = URL_SERVER_BASE + "/account.addfriend";
	public String USER_SPACE_INFO = URL_SERVER_BASE + "/user.spaceinfo";

	/**
	 * Unlike its V1 neighbours, this contact query is built on the V3 prefix with the
	 * "/client/sms." segment, so it follows URL_SERVER_BASE_V3.
	 */
	public String USER_GET_CONTACTS = URL_SERVER_BASE_V3 + "/client/sms.getContacts";
	public String USER_GET_FRIENDS = URL_SERVER_BASE + "/user.friends";
	public String USER_GET_USERINFO = URL_SERVER_BASE + "/user.getuserinfo";
	public String USER_GET_GUEST = URL_SERVER_BASE + "/user.guest";
	public String USER_CLASSES = URL_SERVER_BASE + "/user.getClasses";
	/**
	 * The path spelling "getDyncamic" is sent to the server exactly as written. The V3 dynamic
	 * endpoints further down use the same spelling.
	 */
	public String URL_FRIEND_DYNAMIC = URL_SERVER_BASE + "/friend.getDyncamic";
	/**
	 * The trailing "2" selects a distinct server method from the friend variant.
	 * URL_CLASS_DYNAMIC_V2 on the V3 prefix ends in "3" instead.
	 */
	public String URL_CLASS_DYNAMIC = URL_SERVER_BASE + "/class.getDyncamic2";
	public String DYNAMIC_GET = URL_SERVER_BASE + "/dynamic.get";
	public String URL_GUESTBOOK_ADD = URL_SERVER_BASE + "/guestbook.add";
	public String URL_GUESTBOOK_GET = URL_SERVER_BASE + "/guestbook.get";
	/**
	 * Blog endpoints in this group all take the V1 "/api/blog." prefix. The V3 replacements appear
	 * later as URL_GET_BLOG_DETAIL_V2 and the related fields.
	 */
	public String URL_BLOG_DETAIL = URL_SERVER_BASE + "/blog.get";
	public String URL_BLOG_COMMENTS = URL_SERVER_BASE + "/blog.getcomments";
	public String BLOG_ADD_COMMENT = URL_SERVER_BASE + "/blog.addComment";
	public String BLOG_FORWARD = URL_SERVER_BASE + "/blog.forward";
	public String BLOG_SHARE = URL_SERVER_BASE + "/blog.share";
	public String BLOG_LIST = URL_SERVER_BASE + "/blog.getBlogs";
	/**
	 * Mood and "shuoshuo" fields map onto the server's "mood." methods on the V1 prefix. The V2
	 * and V3 talk endpoints are separate server methods under "talk.".
	 */
	public String SHUOSHUO_DETAIL = URL_SERVER_BASE + "/mood.get";
	public String SHUOSHUO_COMMENTS = URL_SERVER_BASE + "/mood.getcomments";
	public String SHUOSHUO_ADD_COMMENT = URL_SERVER_BASE + "/mood.addComment";
	public String SHUOSHUO_FORWARD = URL_SERVER_BASE + "/mood.forward";
	public String SHUOSHUO_ADD = URL_SERVER_BASE + "/mood.add";
	/**
	 * The plural "mood.gets" is a different server method from the single-item "mood.get" used by
	 * SHUOSHUO_DETAIL.
	 */
	public String SHUOSHUO_LIST = URL_SERVER_BASE + "/mood.gets";
	/** 相册接口 */
	public String ALBUM_PHOTOS = URL_SERVER_BASE + "/photo.get";
	/**
	 * Photo comment and upload endpoints share the "/api/photo." prefix with ALBUM_PHOTOS.
	 */
	public String ALBUM_PHOTO_COMMENTS = URL_SERVER_BASE + "/photo.getComments";
	public String PHOTO_ADD_COMMENT = URL_SERVER_BASE + "/photo.addComment";
	/**
	 * Upload endpoint on the V1 prefix. URL_PHOTO_UPLOAD_V2 goes to
	 * "/api/v3/client/album.photoUpload" instead.
	 */
	public String PHOTO_UPLOAD = URL_SERVER_BASE + "/photo.upload";
	public String ALBUM_PHOTO_LIST = URL_SERVER_BASE + "/photo.getalbums";
	/**
	 * "getsingle" fetches one photo by the server's naming, as opposed to "get" in ALBUM_PHOTOS.
	 */
	public String PHOTO_DETAIL = URL_SERVER_BASE + "/photo.getsingle";
	/** 留言板接口 */
	public String LEAVE_MESSAGE_LIST = URL_SERVER_BASE + "/guestbook.gets";
	/**
	 * Replies to guestbook entries go to "guestbook.addComment". New entries use
	 * URL_GUESTBOOK_ADD's "guestbook.add".
	 */
	public String LEAVE_MESSAGE_REPLY = URL_SERVER_BASE + "/guestbook.addComment";

	// //////////////////////////////更新接口相关接口////////////////////////////
	// 版本更新
	public String VERSION_INFO = URL_SERVER_BASE_V3 + "/client/sys.queryClientInfo";
	/**
	 * The H5 variant differs from VERSION_INFO only in the method name. Both are built on the V3
	 * "/client/sys." prefix.
	 */
	public String VERSION_INFO_H5 = URL_SERVER_BASE_V3 + "/client/sys.queryClientH5Info";

	// //////////////////////////////集合留言板接口////////////////////////////
	// 集合留言板
	public String CLASS_MESSAGE = URL_SERVER_BASE + "/mood.getclazzmsg";

	// //////////////////////////////远程点播接口////////////////////////////
	public String POINTTOPOINTDIAL = URL_SERVER_BASE + "/teacherToParentDial";

	/**
	 * This path has no "module." dot prefix, so the resulting URL is
	 * "/api/queryTeacherFamiliarityNumber" directly under V1.
	 */
	public String QUERYTEACHERFAMILIARITYNUMBER = URL_SERVER_BASE + "/queryTeacherFamiliarityNumber";

	/**
	 * Like its neighbours in this group, this is a bare method name appended straight to "/api".
	 */
	public String TEACHERTOFAMILIARITYNUMBERDIAL = URL_SERVER_BASE + "/teacherToFamiliarityNumberDial";

	// //////////////////////////////安全宝接口////////////////////////////
	// 同步业务状态
	public String AD_SYNCBUSS = URL_SERVER_BASE + "/SyncBuss.action";
	// 查询业务列表
	public String AD_GETBUSSTYPE = URL_SERVER_BASE + "/GetBussType.action";
	// 订购/退订业务
	public String AD_GETORDERTYPE = URL_SERVER_BASE + "/GetOrderType.action";
	// 已定业务接收方式查询
	public String AD_GETRECTYPE = URL_SERVER_BASE + "/GetRecType.action";
	// //////////////////////////////好友分组接口////////////////////////////
	public String FRIENDGROUP = URL_SERVER + "/ucenter/friendgroup";
	/**
	 * FRIENDGROUP, just above, is built from the bare root with "/ucenter/friendgroup" and skips
	 * "/api" altogether. This field uses the V2 prefix, and FRIENDGROUP_NEW_V3 uses the V3
	 * "/client/addressbook." path.
	 */
	public String FRIENDGROUP_NEW = URL_SERVER_BASE_V2 + "/user.friendGroup";

	// //////////////////////////////彩虹工程接口////////////////////////////
	// 彩虹活动接口
	public String URL_RAINBOW_ACT_QUERY = URL_SERVER_BASE + "/hd.query";
	/**
	 * Activity detail and join calls share the "/api/hd." prefix with the query endpoint.
	 */
	public String URL_RAINBOW_ACT_DETAIL = URL_SERVER_BASE + "/hd.detail";
	public String URL_RAINBOW_ACT_TAKE_IN = URL_SERVER_BASE + "/hd.join";
	// 教育热点新闻接口
	public String URL_EDU_NEWS = URL_SERVER_BASE + "/push.query";
	/**
	 * Detail call for the V1 news feed under "push.". The V3 counterparts are the URL_EDU_NEWS_V2
	 * and URL_EDU_NEWS_DETAIL_V2 fields under "/client/eduinfo.".
	 */
	public String URL_EDU_NEWS_DETAIL = URL_SERVER_BASE + "/push.detail";

	// ////////其它功能接口/////////////////////////////////////
	public String URL_FIND_FRIEND = URL_SERVER_BASE + "/user.searchuser";
	/**
	 * Although grouped with the delete endpoints, this uses the "push." module like the news feed.
	 */
	public String URL_NEW_PIC = URL_SERVER_BASE + "/push.startphoto";
	public String URL_DELETE_PHOTO = URL_SERVER_BASE + "/photo.delete";
	public String URL_DELETE_MOOD = URL_SERVER_BASE + "/mood.delete";
	/**
	 * The delete endpoints each target their own module's "delete" method on the V1 prefix, so
	 * each content type has its own URL.
	 */
	public String URL_DELETE_BLOG = URL_SERVER_BASE + "/blog.delete";
	public String URL_DELETE_GUESTBOOK = URL_SERVER_BASE + "/guestbook.delete";

	// ////////////////////////////其它功能接口//////////////////////////////
	// ///评论接口//////
	public String URL_GET_COMMENT = URL_SERVER_BASE_V2 + "/comment.getParentComments";
	/**
	 * The V2 comment endpoints use "/api_v2/comment.". The V3 ones further down use
	 * "/api/v3/client/comment." and are separate server methods.
	 */
	public String URL_DELETE_COMMENT = URL_SERVER_BASE_V2 + "/comment.delComment";
	public String URL_ADD_COMMENT = URL_SERVER_BASE_V2 + "/comment.addComment";
	/**
	 * Replying is a separate server method from adding a comment. URL_REPLY_COMMENT_V2 holds the
	 * V3 form.
	 */
	public String URL_REPLY_COMMENT = URL_SERVER_BASE_V2 + "/comment.replyComment";

	// ///找回密码///////
	public String URL_GET_CHECK_NUM = URL_SERVER_BASE_V3 + "/client/pass.sendCode";// 获取验证码
	/**
	 * Both password-recovery endpoints sit under "/client/pass." on the V3 prefix.
	 */
	public String URL_SET_NEW_PWD = URL_SERVER_BASE_V3 + "/client/pass.resetPWD";// 重置密码

	// ///得到新标签//////
	public String URL_GET_NEW_TAG = URL_SERVER_BASE_V2 + "/menu.get";// 获取最新标签

	// /////////////////////////////手机云盘相关接口///////////////////////////////////
	// 得到已分享、收藏、我上传的文件列表
	public String URL_CAIYUN_GET_MY_WP = URL_SERVER_BASE_V2 + "/mcloud.index";
	// 得到已使用、剩余空间信息
	public String URL_CAIYUN_GET_MY_WP_SIZE = URL_SERVER_BASE_V2 + "/mcloud.getDiskInfo";
	// 获取分享列表
	public String URL_CAIYUN_GET_FRIND_SHARE = URL_SERVER_BASE_V2 + "/mcloud.friend";
	// 获取批量分享的文件列表
	public String URL_CAIYUN_FILE_SHARE_DETAIL = URL_SERVER_BASE_V2 + "/mcloud.detail";
	// 搜索文件
	public String URL_CAIYUN_SEARCH_FILE = URL_SERVER_BASE_V2 + "/mcloud.search";
	// 文件夹列表
	public String URL_CAIYUN_GET_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.catalog";
	// 获取外链地址
	public String URL_CAIYUN_GET_OUTLINK = URL_SERVER_BASE_V2 + "/mcloud.getOutLink";
	// 删除文件
	public String URL_CAIYUN_DEL_FILE = URL_SERVER_BASE_V2 + "/mcloud.delete";
	// 下载文件
	public String URL_CAIYUN_DOWN_FILE = URL_SERVER_BASE_V2 + "/mcloud.download";
	// 复制文件
	public String URL_CAIYUN_COPY_FILE = URL_SERVER_BASE_V2 + "/mcloud.copy";
	// 分享文件
	public String URL_CAIYUN_SHARE = URL_SERVER_BASE_V2 + "/mcloud.share";
	// 移动文件
	public String URL_CAIYUN_MOVE_FILE = URL_SERVER_BASE_V2 + "/mcloud.move";
	// 文件重命名
	public String URL_CAIYUN_RENAME_FILE = URL_SERVER_BASE_V2 + "/mcloud.contentRename";
	// 文件夹重命名
	public String URL_CAIYUN_RENAME_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.catalogRename";
	// 上传文件接口
	public String URL_CAIYUN_UPLOAD_FILE = URL_SERVER_BASE_V2 + "/mcloud.upload";
	// 创建文件夹
	public String URL_CAIYUN_CREATE_FOLDER = URL_SERVER_BASE_V2 + "/mcloud.createCatalog";
	// 获取评论列表
	public String URL_CAIYUN_GET_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.comments";
	// 添加评论
	public String URL_CAIYUN_ADD_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.addComment";
	// 删除评论
	public String URL_CAIYUN_DEL_COMMENT = URL_SERVER_BASE_V2 + "/mcloud.delComment";

	// //////////////////////////////////云盘相关接口///////////////////////
	public String URL_CAIYUN_SAVE = URL_SERVER_BASE + "";

	// ////////////////////////////////////////////////////////////////
	// ////////////////////我说我校接口////////////////////////////////
	public String URL_GET_ARTICLES = URL_SERVER_BASE_V2 + "/activity/writing.getWriting";
	/**
	 * The activity writing endpoints add a folder segment, giving
	 * "/api_v2/activity/writing.getMyWriting" under the default root.
	 */
	public String URL_GET_MY_ARTICLES = URL_SERVER_BASE_V2 + "/activity/writing.getMyWriting";
	/**
	 * The detail URL shares the same "/activity/writing." prefix as the list endpoints.
	 */
	public String URL_GET_ARTICLE_DETAIL = URL_SERVER_BASE_V2 + "/activity/writing.getWritingDetail";
	public String URL_VOTE_ARTICLE = URL_SERVER_BASE_V2 + "/activity/writing.vote";
	/**
	 * Comments on writing entries use this activity-specific path, not the general
	 * URL_ADD_COMMENT.
	 */
	public String URL_YZZW_ADD_COMMENT = URL_SERVER_BASE_V2 + "/activity/writing.addComment";
	// ////////////////////////////////////////////////////////////////

	// ////////////////////////////////////////////////////////////////
	// 统计
	public String URL_LOG_CLICK_TIMES = URL_SERVER_BASE_V2 + "/logging.add";

	// ////////////////////////////////////////////////////////////////
	// 设置为主家长接口
	public String URL_SET_NUM_SHOW_STATE = URL_SERVER_BASE_V2 + "/user.openDn";
	// 查询是否为主家长接口
	public String URL_SET_GET_NUM_STATE = URL_SERVER_BASE_V2 + "/user.queryOpenDn";

	// ///////////////////////////////////////////////////////////////
	// 推送新接口
	public String URL_XXZX_SET_TAG = URL_SERVER_BASE_V2 + "/message/pushcenter.setTags";
	/**
	 * The push-center endpoints add a "/message/" folder segment after the V2 prefix, for example
	 * "/api_v2/message/pushcenter.setAlias".
	 */
	public String URL_XXZX_SET_ALIAS = URL_SERVER_BASE_V2 + "/message/pushcenter.setAlias";
	public String URL_XXZX_SET_MSG_READED = URL_SERVER_BASE_V2 + "/message/pushcenter.messageReaded";
	/**
	 * Lists messages, while URL_XXZX_GET_MSG_NUM only returns an unread count from
	 * "findUnreadCount".
	 */
	public String URL_XXZX_GET_MSGS = URL_SERVER_BASE_V2 + "/message/pushcenter.findMessage";
	public String URL_XXZX_GET_MSG_NUM = URL_SERVER_BASE_V2 + "/message/pushcenter.findUnreadCount";

	// ////////////////////////////////////////////////////////////////
	// 发送短信接口
	public String URL_SEND_TEXT_MSG = URL_SERVER_BASE_V2;

	// ////////////////////////////////////////////////////////////////
	// 快算接口
	public String URL_KS_QUESTIONS = URL_SERVER_BASE_V2 + "/icount.questions";
	/**
	 * The quick-calculation endpoints share the "/api_v2/icount." prefix.
	 */
	public String URL_KS_SAVE_SCORE = URL_SERVER_BASE_V2 + "/icount.saveScore";
	/**
	 * URL_GET_RANK_SQ below targets "icount.rank2", a different server method from this one.
	 */
	public String URL_KS_RANK = URL_SERVER_BASE_V2 + "/icount.rank";

	// 发说说接口
	public String URL_SEND_PIC_SHUOSHUO = URL_SERVER_BASE_V2 + "/talk.add";
	/**
	 * V2 form of the talk list. URL_GET_TALKS_V2 points to the same method name under
	 * "/api/v3/client/".
	 */
	public String URL_GET_PIC_SHUOSHUO = URL_SERVER_BASE_V2 + "/talk.getTalks";
	/**
	 * The V2 "talk.getTalk" differs from the V3 "talk.getTalkDetail" used by
	 * URL_GET_TALK_DETAIL_V2 and URL_GET_SHUOSHUO_DETAIL_V2. Those two fields resolve to the same
	 * URL.
	 */
	public String URL_GET_SHUOSHUO_DETAIL_NEW = URL_SERVER_BASE_V2 + "/talk.getTalk";

	// 得到排行榜接口
	public String URL_GET_RANK_SQ = URL_SERVER_BASE_V2 + "/icount.rank2";

	// 通用接口
	// 查询家长与老师的登陆信息
	public String URL_QUERY_LOGIN_INFO = URL_SERVER_BASE_V2 + "/bbzx.queryLoginInfo";

	// 查询成长录
	public String URL_QUERY_RECORD = URL_SERVER_BASE_V2 + "/bbzx.queryRecord";

	// 删除成长录
	public String URL_DELETE_RECORD = URL_SERVER_BASE_V2 + "/bbzx.deleteRecord";

	// 班级成长录接口
	// 查询成长录评论
	public String URL_BBZX_COMMENTS = URL_SERVER_BASE_V2 + "/bbzx.comments";

	// 发表成长录评论
	public String URL_BBZX_ADD_COMMENT = URL_SERVER_BASE_V2 + "/bbzx.addComment";

	// 删除成长录评论
	public String URL_BBZX_DEL_COMMENT = URL_SERVER_BASE_V2 + "/bbzx.delComment";

	// 查询班级下绑定的硬件设备信息
	public String URL_QUERY_CLASS_DEVICE = URL_SERVER_BASE_V2 + "/bbzx.queryClassDevice";

	// 查询登陆用户班级信息和班级成长成长录数量
	public String URL_QUERY_LOGIN_USER_BBZX_CLASS = URL_SERVER_BASE_V2 + "/bbzx.queryLoginUserBBZXClass";

	// 查询登陆用户学校设备信息
	public String URL_QUERY_SCHOOL_DEVICE = URL_SERVER_BASE_V2 + "/bbzx.queryLoginUserSchoolDevice";

	// 查询家校互动成长录
	public String URL_QUERY_RECORD_BY_SCHOOL = URL_SERVER_BASE_V2 + "/bbzx.queryRecordBySchool";

	// ////////////////////////4G接口///////////////////////////
	// 获取4G精彩应用列表
	public String URL_GET_WONDERFUL_APP_LIST = URL_SERVER_BASE_V3 + "/client/app.getWonderfulAppList";
	// 根据内容获取4G精彩内容
	public String URL_GET_WONDERFUL_APP_LIST_BY_CONTENT = URL_SERVER_BASE_V3 + "/client/app.getAppListByContent";
	// 删除好友接口
	public String URL_ACCOUNT_DELETEFRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.deleteFriend";
	// 加好友接口
	public String URL_ACCOUNT_ADDFRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.addFriend";
	// 获取分享内容
	public String URL_SHARE_CONTENT = URL_SERVER_BASE_V3 + "/client/share.getShareContent";

	// 教育热点接口
	// 教育热点列表接口
	public String URL_EDU_NEWS_V2 = URL_SERVER_BASE_V3 + "/client/eduinfo.query";
	// 教育热点详情接口
	public String URL_EDU_NEWS_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/eduinfo.detail";
	// 获取个人信息接口（登录用户）
	public String URL_GET_LOGGED_USERINFO = URL_SERVER_BASE_V3 + "/client/account.getLoggedInUser";
	// 获取个人信息接口（非登录用户）
	public String URL_GET_USERINFO = URL_SERVER_BASE_V3 + "/client/account.getUserInfo2";
	// 查询是否为好友
	public String URL_IS_FRIEND = URL_SERVER_BASE_V3 + "/client/addressbook.isFriend";

	// 支持MQTT平台
	// setupCluster接口
	public String URL_SETUP_CLUSTER = URL_SERVER_BASE_V3 + "/client/ol.createUserSession";
	// 发送消息
	public String URL_SEND_MESSAGE = URL_SERVER_BASE_V3 + "/client/ol.sendMessage";
	// 获取历史消息
	public String URL_GET_HISTORY_MESSAGE = URL_SERVER_BASE_V3 + "/client/ol.getSendMessageList";
	// 获取消息推送列表
	public String URL_GET_MESSAGEPUSHLIST = URL_SERVER_PUSHLIST + "/api/v3/client/ol.getMessagePushLis";
	// 获取用户标记信息
	public String URL_GET_USER_FLAG = URL_SERVER_BASE_V3 + "/client/ol.getUserFlag";
	// 保存用户标记信息
	public String URL_SAVE_USER_FLAG = URL_SERVER_BASE_V3 + "/client/ol.saveUserFlag";
	// 获取EDS系列串
	public String URL_GET_EDS = URL_SERVER_BASE_V3 + "/client/activities/gprs.encrypt";

	// 意见反馈
	// 常见问题列表
	public String URL_FEED_BACK_QUESTION_LIST = URL_SERVER_BASE_V3 + "/client/feedback.getCommonQuestionList";
	// 获取问题分类列表
	public String URL_FEED_BACK_QUESTION_CLASS = URL_SERVER_BASE_V3 + "/client/feedback.getQuestionClassifyList";
	// 获取分类下所有问题列表
	public String URL_FEED_BACK_QUESTION_LIST_BY_CLASS = URL_SERVER_BASE_V3 + "/client/feedback.getClassifyQuestionList";
	// 增加反馈信息
	public String URL_FEED_BACK_SEND = URL_SERVER_BASE_V3 + "/client/feedback.saveFeedBack";
	// 追加问题
	public String URL_FEED_BACK_SEND_APPEND = URL_SERVER_BASE_V3 + "/client/feedback.updateFeedBackClosely";
	// 获取反馈信息
	public String URL_FEED_BACK_BY_ID = URL_SERVER_BASE_V3 + "/client/feedback.getFeedBackById";
	// 获取全部反馈信息
	public String URL_FEED_BACK_MY_LIST = URL_SERVER_BASE_V3 + "/client/feedback.getMyFeedBacks";
	// 搜索
	public String URL_FEED_BACK_SEARCH = URL_SERVER_BASE_V3 + "/client/feedback.getFaqQuestionListByContent";

	// 点赞
	public String URL_ADD_PRAISE = URL_SERVER_BASE_V3 + "/client/comment.addPraise";

	// 取消点赞
	public String URL_CANCEL_PRAISE = URL_SERVER_BASE_V3 + "/client/comment.updatePraise";
	// 获取评论
	public String URL_GET_COMMENTS_V3 = URL_SERVER_BASE_V3 + "/client/comment.getLevelComments";
	// ////////////////////////2G接口///////////////////////////
	// 获取个人说说列表
	public String URL_USER_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getUserDyncamic";

	// 获取好友说说列表
	public String URL_FRIEND_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getFriendDyncamic";

	// 获取班级说说列表
	public String URL_CLASS_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.getClassDyncamic3";
	// 删除说说
	public String URL_DELETE_DYNAMIC_V2 = URL_SERVER_BASE_V3 + "/client/dynamic.delDynamic";
	// 获取评论
	public String URL_GET_COMMENTS_V2 = URL_SERVER_BASE_V3 + "/client/comment.getLevelComments";

	// 获取点赞列表
	public String URL_GET_PRAISE_LIST = URL_SERVER_BASE_V3 + "/client/comment.getPraiseList";

	// 删除评论
	public String URL_DELETE_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.deleteComment";

	// 添加评论
	public String URL_ADD_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.addComment";

	// 回复评论
	public String URL_REPLY_COMMENT_V2 = URL_SERVER_BASE_V3 + "/client/comment.replyComment";
	// 获取个人日志列表
	public String URL_GET_BLOG_LIST_V2 = URL_SERVER_BASE_V3 + "/client/blog.getBlogs";

	// 删除个人日志
	public String URL_DELETE_BLOG_V2 = URL_SERVER_BASE_V3 + "/client/blog.deleteBlog";

	// 获取日志详情
	public String URL_GET_BLOG_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/blog.getBlogDetail";
	// 获取相册列表
	public String URL_GET_ALBUMS_LIST_V2 = URL_SERVER_BASE_V3 + "/client/album.getAlbumsList";
	// 创建相册
	public String URL_CREATE_ALBUM_V2 = URL_SERVER_BASE_V3 + "/client/album.createAlbum";
	// 上传照片
	public String URL_PHOTO_UPLOAD_V2 = URL_SERVER_BASE_V3 + "/client/album.photoUpload";
	// 获取照片列表

	public String URL_GET_PHOTO_LIST_V2 = URL_SERVER_BASE_V3 + "/client/album.getPhotoList";

	// 获取照片
	public String URL_GET_PHOTO_V2 = URL_SERVER_BASE_V3 + "/client/album.getPhoto";

	// 替家长留言板概要
	public String URL_GET_PARENT_MESSAGE_LEAVES_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.getParentMessageLeaves";

	// 替家长留言板详细
	public String URL_GET_ALL_MESSAGE_LEAVES_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.getAllMessageLeaves";

	// 增加留言
	public String URL_GUESTBOOK_ADD_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.add";

	// 删除留言
	public String URL_GUESTBOOK_DELETE_V2 = URL_SERVER_BASE_V3 + "/client/guestbook.delete";

	// 发表说说
	public String URL_SEND_PIC_SHUOSHUO_V3 = URL_SERVER_BASE_V3 + "/client/talk.add";

	// 获取说说列表接口
	public String URL_GET_TALKS_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalks";

	// 获取说说详情接口
	public String URL_GET_TALK_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalkDetail";

	// 教育热点阅读数更新
	public String URL_EDU_INFO_READ_COUNT = URL_SERVER_BASE_V3 + "/client/eduinfo.readCount";

	// 删除好友
	public String ACCOUNT_DELETEFRIEND_v2 = URL_SERVER_BASE_V3 + "/client/addressbook.deleteFriend";

	// 获取说说详情(有回复)
	public String URL_GET_SHUOSHUO_DETAIL_V2 = URL_SERVER_BASE_V3 + "/client/talk.getTalkDetail";

	// 获取好友分组列表
	public String FRIENDGROUP_NEW_V3 = URL_SERVER_BASE_V3 + "/client/addressbook.friendGroup";

	// 修改用户性别
	public String URL_CHANGE_SEX = URL_SERVER_BASE_V3 + "/client/account.updateSex";

	// 修改用户生日
	public String URL_CHANGE_BIRTHDAY = URL_SERVER_BASE_V3 + "/client/account.updateBirthday";

	// V3 获取未读消息数量接口
	public String URL_GET_MESSAGE_PUSH_COUNT = URL_SERVER_BASE_V3 + "/client/ol.getMessagePushCount";

	/**
	 * Goes to the main server's V3 prefix, not URL_SERVER_PUSHLIST. With the defaults, this and
	 * URL_GET_MESSAGEPUSHLIST reach different hosts: the main host versus local port 2182.
	 */
	public String URL_GET_MESSAGE_PUSH_LIST = URL_SERVER_BASE_V3 + "/client/ol.getMessagePushList";
	/**
	 * Single-message lookup under the same "/client/ol." V3 prefix as the list and count
	 * endpoints.
	 */
	public String URL_GET_MESSAGE_PUSH_BYID = URL_SERVER_BASE_V3 + "/client/ol.getMessagePushById";
	/**
	 * Delete call for pushed messages, also built on the main V3 prefix. It moves with
	 * URL_SERVER_BASE_V3 and ignores the push-list host.
	 */
	public String URL_DELETE_MESSAGE_PUSH = URL_SERVER_BASE_V3 + "/client/ol.deleteMessagePush";

	// 日志记录
	public String URL_LOG_OPERATE_RECORD = URL_SERVER_BASE_V3 + "/client/log.operateRecord";

	// 获取说说点赞评论信息
	public String URL_COUNT_PRAISE_COMMENT_TALKS = URL_SERVER_BASE_V3 + "/client/comment.findLastPraiseComment";
	// 日志记录
	public String URL_LOG_ADD = URL_SERVER_BASE_V3 + "/client/log.add";
	// 获取评论列表
	public String URL_MY_COMMENT_LIST = URL_SERVER_BASE_V3 + "/client/comment.getTalkWorkCommentList";
	// 获取点赞列表
	public String URL_MY_PRAISE_LIST = URL_SERVER_BASE_V3 + "/client/comment.getTalkWorkPraiseList";
	// V3 运营广告查询
	public String URL_GET_ADV_FIND = URL_SERVER_BASE_V3 + "/client/adv.find";
	// 获取离线消息接口
	public String URL_GET_OFFLINE_MESSAGE = URL_SERVER_BASE_V3 + "/client/ol.getOfflineMessage";
	
	// 获取成长信任卡信息接口
	public String URL_GET_CARD_INFO = URL_SERVER_BASE_V3 + "/client/account.getUserCardInfo";
	// 获取hxgn配置信息接口
	public String URL_HXGNCONFIG = URL_SERVER_BASE_V3 + "/client/hxgn.getHxgnConfig";
	
	
	// 获取客户端动态配置信息地址
	public String URL_GET_CLIENT_CONFIG = URL_SERVER_CONFIG + "/client_config.txt";
	
	// 创建活动
	public String URL_CREATEWORK = URL_SERVER_BASE_V3 + "/client/hxgn.createWork";

	// 获取hxgn家长信息接口
	public String URL_GET_CHILDINFO = URL_SERVER_BASE_V3 + "/client/hxgn.getChildInfo";
	
	// 获取班级作业和回顾列表
	public String URL_OWNWORKSANDREPORTS = URL_SERVER_BASE_V3 + "/client/hxgn.getOwnWork";
	
	// 删除班级作业活动接口
	public String URL_DELWORK = URL_SERVER_BASE_V3 + "/client/hxgn.delWork";

	// 作业100（凤凰）获取token
	public String URL_FH_TOKEN = URL_SERVER_FH + "/assistant-api/user/getToken";

}
