/*
 * Holds the server addresses and SharedPreferences key names the app reads as static fields.
 * baseUrl is read once from the mobile72.baseUrl system property, and imLoginUrl from
 * mobile72.imUrl, falling back to baseUrl + "/im.do". The educloud, ucenter and k12 roots are
 * built from baseUrl, and each endpoint field then appends a path to one of those roots, either in
 * its own initializer or in the static block at the end. All of this happens once during class
 * initialization, in source order, so the properties must be set before ApiConfig is first used,
 * and a later change to baseUrl does not reach the derived strings. getStatusCode is the only
 * method.
 */
package com.ralsarex.mobile72.js;

/**
 * API地址管理
 */
public class ApiConfig {

	/**
	 * Declared here without a value; the static block sets it to k12ApiUrl + "/sendTalk".
	 */
	public static String sendTalkUrl;
	// 请求超时时间
	public static int requestTimeout = 8000;
	public static String classIdKey = "classId";
	// 返回老师标识的key值
	public static String teacherFlagPrefKey = "sp_key_is_teacher";
	// 班级未读消息反馈的SharedPreference
	public static String unreadSharedName = "shared_name_banjiquan_unread";
	// 班级未读消息反馈的SharedPreference记录未读数的key
	public static String unreadPrefix = "UnRead_";
	// 选择班级sp存储状态值的key
	public static String classroomTypeSharedKey = "shared_key_classroomtype0";
	// 通讯录权限sp存储值的key
	public static String KEY_CONTACT_PERMISSION = "sp_key_contact_permission";
	// 加入提示
	public static String joinWelcomeText = "欢迎加入";
	/**
	 * intOne, intZero and noneLong are plain mutable statics, not constants, so code comparing
	 * against them sees any reassignment made elsewhere.
	 */
	public static int intOne = 1;
	public static long noneLong = -1;// 无值
	public static int intZero = 0;

	/**
	 * Blank finals: the compiler requires each to be assigned exactly once in the static block
	 * below, so adding a final URL here without an assignment there, or assigning it twice, fails
	 * to compile.
	 */
	public static final String codeLoginUrl;
	public static final String sendSmsCodeUrl;
	/**
	 * These four are non-final and have no value until the static block assigns them from
	 * ucenterUrl.
	 */
	public static String feedbackIndexUrl;
	public static String homeSchoolUrl;
	public static String officeMsgUrl;
	public static String subIndexUrl;

	public static final String deleteApplyUrl;

	public static final String classroomMessageUrl;
	/**
	 * 删除消息
	 */
	public static String deleteMessageUrl;
	public static String batchDeleteMessageUrl;
	/**
	 * 获取等待批准好友列表
	 */
	public static final String waitApproveFriendListUrl;
	public static final String rollAdsUrl;
	public static final String findFriendUrl;
	public static String sendMachineRecordUrl;
	public static String feedbackTypeListUrl;
	public static String notificationTapStatisticsUrl;
	/** 服务端地址：系统属性 mobile72.baseUrl（测试与启动命令指向本机的后台替身） */
	public static String baseUrl = System.getProperty("mobile72.baseUrl", "http://service.edu-platform.example");
	/** IM 网关的登录地址（act=login，应答为本次会话的 OLConfig）：系统属性 mobile72.imUrl，默认服务端的 /im.do */
	public static String imLoginUrl = System.getProperty("mobile72.imUrl", baseUrl + "/im.do");
	/**
	 * Built from baseUrl, which must be declared above it because field initializers run top to
	 * bottom. With baseUrl B this gives B/educloud2, and then k12ApiUrl gives B/educloud2/api/k12.
	 */
	public static String educloudUrl = baseUrl + "/educloud2";
	public static String k12ApiUrl = educloudUrl + "/api/k12";

	/**
	 * Root for the H5 pages assigned below, such as classCircleUrl, discoverIndexUrl and the
	 * /html5 profile pages.
	 */
	public static String ucenterUrl = educloudUrl + "/ucenter";

	/**
	 * Same text as k12ApiUrl, but built straight from baseUrl instead of from educloudUrl; the
	 * static block uses both roots, so a change made to only one of them splits the endpoints
	 * between two servers.
	 */
	public static String k12ServiceUrl = baseUrl + "/educloud2/api/k12";

	/**
	 * Uses the /ucenter2 path under educloud2, while adviceReplyAltUrl in the static block
	 * resolves to /ucenter/adviceReply/reply.
	 */
	public static String adviceReplyUrl = educloudUrl + "/ucenter2/adviceReply/reply";

	/**
	 * Final and initialized inline, with the same text as subIndexUrl, which the static block
	 * assigns from ucenterUrl.
	 */
	public static final String ucenterSubIndexUrl = educloudUrl + "/ucenter/sub/html5/index";

	public static String classCircleUrl = ucenterUrl + "/homeSchoolH5/classCircle";

	// 消息中心：封测问卷；训练详情（其后接 "/" 与训练编号）
	public static String SURVEY_URL = ucenterUrl + "/survey/index";
	public static String TRAINING_URL = ucenterUrl + "/training/detail";

	public static String h5AppIndexUrl = ucenterUrl + "/H5app/index";

	public static String h5AppDetailIosUrl = ucenterUrl + "/H5app/appDetailIos";

	// 趣味资源首页
	public static String h5ResourceIndexUrl = ucenterUrl + "/H5resource/index";
	/**
	 * educloudUrl + "/ucenter/..." gives the same string as ucenterUrl +
	 * "/H5resource/resPlayList".
	 */
	public static String resPlayListUrl = educloudUrl + "/ucenter/H5resource/resPlayList";

	/**
	 * Ends with an open downUrl= query parameter after the fixed type_id=2, so the caller appends
	 * the value; resPlayListSharePrefixUrl below ends with "/" and takes a path segment instead.
	 */
	public static String resPlayListShareUrl = educloudUrl + "/ucenter/H5resource/resPlayListShare?type_id=2&downUrl=";
	public static String resPlayListSharePrefixUrl = educloudUrl + "/ucenter/H5resource/resPlayListShare/";
	// 趣味资源列表页地址（点播）
	public static String h5ResourcePlayListIosUrl = ucenterUrl + "/H5resource/resPlayListIos";
	public static String shareTalkUrl = educloudUrl + "/ucenter/homeSchoolH5/shareTalk";
	/**
	 * Both icon addresses point at static image files under educloud2, not at API endpoints.
	 */
	public static String clasddIconUrl = educloudUrl + "/static/images/appImgN/clasdd_xxt_c.png";
	public static String classInternetIconUrl = educloudUrl + "/static/images/appImgN/class_internet_c.png";

	/**
	 * Another copy of the k12 API root, equal in value to k12ApiUrl and k12ServiceUrl.
	 */
	public static String k12ApiUrlAlt = baseUrl + "/educloud2/api/k12";

	// 注册
	public static String registerUrl;
	/**
	 * 更新地址
	 */
	public static String updatePluginUrl;
	/**
	 * 讨论组列表
	 */
	public static String discussionGroupsListUrl;
	/**
	 * 创建讨论组
	 */
	public static String createDiscussionGroupUrl;
	/**
	 * 邀请好友加入讨论组
	 */
	public static String inviteFriendToDiscussGroupUrl;
	/**
	 * Like every unassigned URL field after it, this gets its value in the static block; until
	 * class initialization finishes it is null.
	 */
	public static String classroomRemListUrl;
	/**
	 * 获取讨论组详情
	 */
	public static String discussionGroupsDetailUrl;
	/**
	 * 获取已加入详情列表
	 */
	public static String joinedClassroomListUrl;
	/**
	 * 获取批量查询用户信息
	 */
	public static String findUserMessageUrl;
	/**
	 * 获取最新APK版本
	 */
	public static String uploadVersionUrl;
	/**
	 * 获取消息免打扰标识
	 */
	public static String receiveFlagUrl;
	/**
	 * 设置消息免打扰标识
	 */
	public static String settingsReceiveFlagUrl;
	/**
	 * 更新密码
	 */
	public static String updatePasswordUrl;
	/**
	 * 发现列表
	 */
	public static String foundListUrl;
	public static String studyInfoUrl;
	/**
	 * 删除好友
	 */
	public static String deleteFriendUrl;
	/**
	 * 消息免打扰
	 */
	public static String unDisturbUrl;
	/**
	 * 申请双重身份
	 */
	public static String applyDoubleIdentifyUrl;
	/**
	 * 退出群组
	 */
	public static String exitGroupUrl;
	/**
	 * 解散讨论组
	 */
	public static String dissolveDiscussionGroupUrl;
	public static String isCurrentUserExistOrgUrl;
	/**
	 * 解散班级
	 */
	public static String dissolveClassroomUrl;
	public static String uploadFileDataUrl;
	/**
	 * 修改班级信息
	 */
	public static String updateClassroomInfoUrl;
	/**
	 * 发送班级聊天附件
	 */
	public static String sendClassChatAttachmentUrl;
	/**
	 * 发布心语
	 */
	public static String shareToClassUrl;
	/**
	 * 上传最新头像
	 */
	public static String uploadMyAvatarUrl;
	/**
	 * 获取活动广告地址
	 */
	public static String activityUrl;

	public static String tabBarInfoUrl;
	public static String shareChannelUrl;
	/**
	 * 班级网盘
	 */
	public static String classroomNetDiskUrl;
	/**
	 * 重命名班级网盘文件
	 */
	public static String renameNetDiskFileUrl;
	/**
	 * 删除班级网盘文件
	 */
	public static String deleteNetDiskFileUrl;
	/**
	 * 班级网盘文件上传
	 */
	public static String h5UploadFileUrl;

	/**
	 * 获取ClassTaskId
	 */
	public static String classTaskIdUrl;

	/**
	 * 好友邀请页面地址
	 */
	public static String toInvitationUrl;

	public static String joinedClassroomListAltUrl;

	public static String createClassroomUrl;

	public static String coursewareDefaultListUrl;

	public static String coursewareListUrl;

	public static String coursewareTypeListUrl;

	public static String deleteParentUrl;

	public static String deleteStudentUrl;

	public static String updateStudentInfoUrl;

	public static String updateParentInfoUrl;

	public static String officeMessageListUrl;

	public static String searchClassroomUrl;

	public static String homeAndSchoolEditUrl;

	public static String officeMessageEditUrl;

	public static String greatestTeacherUrl;

	public static String updateClassroomInfoAltUrl;

	public static String imNoDisturbUrl;

	public static String classroomRequireValidationUrl;

	public static String dissolveClassroomAltUrl;

	public static String approveJoinClassroomUrl;

	public static String resetPasswordUrl;
	/**
	 * 家校通知查询记录
	 */
	public static String homeSchoolGroupInfoUrl;
	public static String clientManagerListUrl;
	public static String adviceReplyAltUrl;
	public static String helpIndexUrl;
	public static String friendProfileUrl;
	public static String childProfileUrl;
	// H5页面地址
	public static String discoverIndexUrl;
	public static String topicsDetailUrl;
	public static String activityBmUrl;
	public static String activityCardUrl;
	public static String activityMsUrl;
	public static String activityZpUrl;
	public static String brandEduDetailUrl;
	public static String expertDetailUrl;
	public static String h5FindResLabelUrl;
	public static String h5StudyIndexUrl;
	public static String h5ToInvitationUrl;
	public static String h5ToSubjectPageUrl;
	public static String childListUrl;
	/**
	 * Final copy of baseUrl taken during initialization. Since baseUrl is not final this is not a
	 * compile-time constant, and a later reassignment of baseUrl leaves it unchanged.
	 */
	public static final String serverRootUrl = baseUrl;
	/**
	 * Must stay below serverRootUrl; read before that field is set, it would be null and the
	 * address would start with "null".
	 */
	public static String uploadFileUrl = serverRootUrl
			+ "/userApi/uploadFile";
	public static String defaultEmpty = "";

	/**
	 * The four login addresses are blank finals assigned at the top of the static block from
	 * k12ApiUrl.
	 */
	public static final String loginUrl;
	public static final String thirdPartyLoginUrl;
	public static final String thirdAppLoginBindUrl;
	public static final String loginInfoUrl;

	public static String sendSmsCodeUserUrl;

	public static String setPasswordOffRegisterUrl;

	public static String updateUserInfoUrl;

	public static String userUpdatePasswordUrl;

	public static String checkVersionUrl;

	public static String appInterfaceInfoUrl;

	public static String allSchoolListUrl;

	public static String joinSchoolUrl;

	public static String quitSchoolUrl;

	public static String classroomListBySchoolUrl;

	public static String quitClassroomUrl;

	public static String setClassroomAutoApproveUrl;

	public static String waitApproveUserListUrl;

	public static String approveJoinClassroomApiUrl;

	public static String applyJoinClassroomUrl;

	public static String kickoffMemberUrl;

	public static String updateVisitCardUrl;

	public static String invitationJoinClassroomUrl;

	public static String classroomMemberListUrl;

	public static String approveFriendInvitationNewUrl;

	public static String addFriendUrl;

	public static String approveFriendInvitationUrl;

	public static String friendListUrl;
	public static String invitationFriendUrl;

	public static String findFriendApiUrl;

	public static String sendMessageUrl;

	public static String subjectListUrl;

	public static String sendOfficeMessageUrl;

	public static String officeGroupInfoUrl;

	public static String homeSchoolGroupInfoApiUrl;

	public static String shareLogUrl;

	public static String joinedFriendListUrl;

	public static String satisfactionSubmitUrl;

	public static String latestTopicActivityUrl;

	// Order
	public static String systemOrderProjectListUrl;

	public static String teacherCreateOrderUrl;

	public static String teacherOrderProjectListUrl;

	public static String myOrderListUrl;

	public static String orderDetailUrl;

	public static String refuseOrderUrl;

	public static String kaoqinMembersUrl;
	public static String shareToPhotoWallUrl;
	public static String joinPhotoWallUrl;

	public static String companyAppGrantUrl;

	public static String npsAddressUrl;

	// 班级统计json文件
	public static String statisticsJsonUrl;

	// 创建家庭
	public static String createFamilyUrl;
	// 邀请加入新家庭，邀请家庭成员信息
	public static String inviteMemberUrl;
	// 获取家庭成员称谓列表
	public static String myFamilyAppellationListUrl;
	// 获取我的家庭列表
	public static String myFamilyListUrl;
	// 移除成员
	public static String kickOutMemberUrl;
	// 退出家庭
	public static String logoutFamilyUrl;
	// 编辑家庭成员称谓
	public static String modifyMemberTitleUrl;
	// 编辑修改家庭头像
	public static String modifyFamilyAvatarUrl;
	// 编辑家庭名
	public static String modifyFamilyNameUrl;
	// 学习信息
	public static String studyInfoApiUrl;
	public static String hotNewsListUrl;
	public static String topicListUrl;
	public static String activityListUrl;
	public static String expertWorkListUrl;
	public static String expertWorkScrollListUrl;
	public static String brandEducationListUrl;

	/**
	 * Blank final, assigned last in the static block from webshareUrl, which has already been set
	 * by its own initializer further up.
	 */
	public static final String logoUrl;

	public static String signingSecret = "YOUR_SIGNING_SECRET";

	/**
	 * Hex text split across three literals joined with +. All the parts are literals and the field
	 * is final, so the compiler folds them into one constant String.
	 */
	public final static String signingCertificate = "3082036d30820255a003020102020464fdfd7c300d06092a864886f70d01010b05003067310b300906035504061302636e3110300e060355040813076a69616e6773753110300e060355040713076e616e6a696e673110300e060355040a13076c696e6b6167653110300e060355040b13076c696e6b6167653110300e060355040313076c696e6b616765301e170d3132303333313039323731335a170d3432303332343039323731335a3067310b300906035504061302636e3110300e060355040813076a69616e6773753110300e060355040713076e616e6a696e673110300e060355040a13076c696e6b6167653110300e060355040b13076c696e6b6167653110300e060355040313076c696e6b61676530820122300d06092a864886f70d01010105000382010f003082010a028201010080ed075665f309479adf2e539a8e88b417c357415e6bfecbfa50d84640d794fb0fd1759f57f735775d3d8a5e52c3d249206f3ca91309af34e67281452f00b8cea7a396395504ad8e12c983a06546f9ec4291022a38be263aee56a901245e579065da268e4ab31a5bd746815ac8affcd9aef9954b6ec00d7ecefc3a0550a3fc97f3d8565466f9e1f144fcc546e206e6b215b01bef5679ef36f933a99c6dd6db91a8763f4b1333bd92433f16f15a60b99dabfd9afe1385103b8ee5bc4c3ddba5a42a40ea323c09f1d1df945e04f4fcb303038247bd002b4e188ad1fadb3f8276df253cc61dfe0b7898a964f8fdb4aa734b7897d68a39a61c6ff039f90b17a911a10203010001a321301f301d0603551d0e041604140" +
	"13bbc3df8ad43712b7d6e41fd2b1409f5ff24cf300d06092a864886f70d01010b0500038201010019fda53a7883624b8938960dd4a70bc94b1d7813f6e6a0587d30acd6d49357660a12e593d786e90c2802bf6a6c3499e89a0f590b48e2ad2556661423303f95b31220e374505d89b51ddc42a32eaa618b95f821c199844a99f108540230052a48fc457360afa942a1073220da74b35b333a71773e1d8b5084696103bc11aee476329350ce61a0f588d0e66ce9d1d90d45e09b396fa1e12bfc446794e71e3077f892c11daee08fc7fd89a8d6f4e784fdb6bf077cbde7380c8e787dcb097f6131630872f163eaada019db4ad564a5939dbf853484bd9674c92244ae9e4c5af01bb4dece" +
	"7fd796e7847c651614861ebde627c736e64211707f86d26bb0c033fe61c4";

	/**
	 * Declared above the static block, so its value already exists when logoUrl is built from it.
	 */
	public static String webshareUrl = baseUrl + "/webshare";

	public static String webshareUserUrl = baseUrl + "/webshare/static/ucenter/user/";

	/**
	 * Distinct int codes, 1 and 2, that callers can compare against; both fields are mutable.
	 */
	public static int discussionGroup = 1;
	public static int classGroup = 2;

	// 依赖上面的基础地址，需在其初始化之后赋值
	static {
		// Runs once, after every field initializer above it, because static initializers and field
		// initializers execute in source order. baseUrl, educloudUrl, ucenterUrl, k12ApiUrl,
		// k12ServiceUrl and webshareUrl are therefore already set. For example, with baseUrl B,
		// loginUrl becomes B/educloud2/api/k12/login.
		loginUrl = k12ApiUrl + "/login";
		thirdPartyLoginUrl = k12ApiUrl + "/thirdPartyLogin";
		thirdAppLoginBindUrl = k12ApiUrl + "/thirdAppLoginBind";
		loginInfoUrl = k12ApiUrl + "/loginInfo";
		// Assigning the finals codeLoginUrl, sendSmsCodeUrl, classroomMessageUrl,
		// waitApproveFriendListUrl, deleteApplyUrl, findFriendUrl and rollAdsUrl here is what
		// satisfies the definite-assignment rule for those fields.
		codeLoginUrl = k12ApiUrl + "/codelogin";
		sendSmsCodeUrl = k12ApiUrl + "/sendSMSCode";
		classroomMessageUrl = k12ApiUrl + "/classroomMessage";
		deleteMessageUrl = k12ApiUrl + "/deleteMessage";
		batchDeleteMessageUrl = k12ApiUrl + "/batchDeleteMessage";
		waitApproveFriendListUrl = k12ApiUrl + "/getWaitApproveFriendList";
		deleteApplyUrl = k12ApiUrl + "/deleteApply";
		findFriendUrl = k12ApiUrl + "/findFriend";
		rollAdsUrl = k12ApiUrl + "/getRollAds";
		sendMachineRecordUrl = k12ApiUrl + "/sendMachineRecordNew";
		feedbackTypeListUrl = k12ApiUrl + "/getFeedbackTypeList";
		notificationTapStatisticsUrl = k12ApiUrl + "/notificationTapStatistics";
		registerUrl = k12ApiUrl + "/register";
		updatePluginUrl = k12ApiUrl + "/updatePlugin";
		discussionGroupsListUrl = k12ApiUrl + "/discussionGroupsList";
		createDiscussionGroupUrl = k12ApiUrl + "/creatdiscussionGroup";
		inviteFriendToDiscussGroupUrl = k12ApiUrl + "/inviteFriendTodiscussGroup";
		classroomRemListUrl = k12ApiUrl + "/getClassroomRemListByCId";
		discussionGroupsDetailUrl = k12ApiUrl + "/discussionGroupsDetail";
		joinedClassroomListUrl = k12ApiUrl + "/getJoinedClassroomList";
		findUserMessageUrl = k12ApiUrl + "/findUserMassgeNew";
		uploadVersionUrl = k12ApiUrl + "/uploadversion";
		receiveFlagUrl = k12ApiUrl + "/getReceiveFlag";
		settingsReceiveFlagUrl = k12ApiUrl + "/settingsReceiveFlag";
		updatePasswordUrl = k12ApiUrl + "/updatePassword";
		foundListUrl = k12ApiUrl + "/foundList";
		studyInfoUrl = k12ApiUrl + "/studyInfo";
		deleteFriendUrl = k12ApiUrl + "/deleteFriend";
		unDisturbUrl = k12ApiUrl + "/UnDisturb";
		applyDoubleIdentifyUrl = k12ApiUrl + "/applyDoubleIdentify";
		exitGroupUrl = k12ApiUrl + "/exitGroup";
		dissolveDiscussionGroupUrl = k12ApiUrl + "/dissolutionDiscussionGroup";
		isCurrentUserExistOrgUrl = k12ApiUrl + "/isCurrentUserExistOrg";
		dissolveClassroomUrl = k12ApiUrl + "/dissolutionClassroom";
		uploadFileDataUrl = k12ApiUrl + "/uploadFileData";
		updateClassroomInfoUrl = k12ApiUrl + "/updateClassroomInfo";
		sendClassChatAttachmentUrl = k12ApiUrl + "/sendClassChatAttachment";
		sendTalkUrl = k12ApiUrl + "/sendTalk";
		shareToClassUrl = k12ApiUrl + "/shareToClass";
		uploadMyAvatarUrl = k12ApiUrl + "/uploadMyAvatar";
		activityUrl = k12ApiUrl + "/getActivityUrl";
		tabBarInfoUrl = k12ApiUrl + "/tabBarInfoConfigurable";
		shareChannelUrl = k12ApiUrl + "/shareChannel";
		classroomNetDiskUrl = k12ApiUrl + "/classroomNetDisk";
		renameNetDiskFileUrl = k12ApiUrl + "/rClasenamesroomNetDiskFile";
		deleteNetDiskFileUrl = k12ApiUrl + "/deleteClassroomNetDiskFile";
		h5UploadFileUrl = k12ApiUrl + "/h5AndNativeUploadFile";
		classTaskIdUrl = k12ApiUrl + "/getClassTaskId";
		// Same text as h5ToInvitationUrl below, since educloudUrl + "/ucenter" equals ucenterUrl.
		toInvitationUrl = educloudUrl + "/ucenter/h5reg/toInvitation";
		// The Alt fields hold the same strings as their counterparts: this one matches
		// joinedClassroomListUrl, updateClassroomInfoAltUrl matches updateClassroomInfoUrl, and
		// dissolveClassroomAltUrl matches dissolveClassroomUrl.
		joinedClassroomListAltUrl = k12ApiUrl + "/getJoinedClassroomList";
		createClassroomUrl = k12ApiUrl + "/creatClassroom";
		coursewareDefaultListUrl = k12ApiUrl + "/coursewareDefaultList";
		coursewareListUrl = k12ApiUrl + "/coursewareList";
		coursewareTypeListUrl = k12ApiUrl + "/coursewareTypeList";
		deleteParentUrl = k12ApiUrl + "/deleteParent";
		deleteStudentUrl = k12ApiUrl + "/deleteStudent";
		updateStudentInfoUrl = k12ApiUrl + "/updateStudentInfo";
		updateParentInfoUrl = k12ApiUrl + "/updateParentInfo";
		officeMessageListUrl = k12ApiUrl + "/getOfficeMessageList";
		searchClassroomUrl = k12ApiUrl + "/searchClassroomInfo";
		homeAndSchoolEditUrl = k12ApiUrl + "/homeAndSchoolEditAgin";
		officeMessageEditUrl = k12ApiUrl + "/officeMessageEditAgin";
		greatestTeacherUrl = k12ApiUrl + "/greatestTacherRec";
		updateClassroomInfoAltUrl = k12ApiUrl + "/updateClassroomInfo";
		imNoDisturbUrl = k12ApiUrl + "/IMNoDisturb";
		classroomRequireValidationUrl = k12ApiUrl + "/classroomIsRequireValidation";
		dissolveClassroomAltUrl = k12ApiUrl + "/dissolutionClassroom";
		approveJoinClassroomUrl = k12ApiUrl + "/approveJoinClassroom";
		resetPasswordUrl = k12ApiUrl + "/resetPassword";
		homeSchoolGroupInfoUrl = k12ApiUrl + "/getHomeSchoolGroupInfo";
		clientManagerListUrl = ucenterUrl + "/sub/html5/getClientManagerList";
		adviceReplyAltUrl = ucenterUrl + "/adviceReply/reply";
		helpIndexUrl = ucenterUrl + "/help/html5/toAppHelpIndex";
		friendProfileUrl = ucenterUrl + "/html5/friend/profile";
		// Ends with childId=, so callers append the child's id; brandEduDetailUrl ends with
		// brandEduId= and is used the same way.
		childProfileUrl = educloudUrl + "/ucenter/html5/child/childProfile?childId=";
		feedbackIndexUrl = ucenterUrl + "/html5/feedback/index";
		homeSchoolUrl = ucenterUrl + "/homeSchoolH5/homeSchool";
		officeMsgUrl = ucenterUrl + "/officeMsgH5/officeMsg";
		subIndexUrl = ucenterUrl + "/sub/html5/index";
		discoverIndexUrl = ucenterUrl + "/discover/index";
		// These detail and activity pages end with "/", so the caller appends an identifier as the
		// last path segment.
		topicsDetailUrl = ucenterUrl + "/topics/detail/";
		activityBmUrl = ucenterUrl + "/activityBM/index/";
		activityCardUrl = ucenterUrl + "/activityCard/index/";
		activityMsUrl = ucenterUrl + "/activityMs/index/";
		activityZpUrl = ucenterUrl + "/activityZp/index/";
		brandEduDetailUrl = ucenterUrl + "/brandEdu/brandEduDetail?brandEduId=";
		expertDetailUrl = ucenterUrl + "/experts/html5/detail/";
		h5FindResLabelUrl = ucenterUrl + "/H5resource/findResLable";
		h5StudyIndexUrl = ucenterUrl + "/H5resource/studyIndex";
		h5ToInvitationUrl = ucenterUrl + "/h5reg/toInvitation";
		h5ToSubjectPageUrl = ucenterUrl + "/h5reg/toSubjectPage";
		childListUrl = ucenterUrl + "/html5/child/getChildList";
		// The userApi, schoolApi, classroomApi, friendApi and orderApi groups hang directly off
		// baseUrl, not under /educloud2, so they move with baseUrl but not with educloudUrl.
		sendSmsCodeUserUrl = baseUrl + "/userApi/sendSMSCode";
		setPasswordOffRegisterUrl = baseUrl + "/userApi/setPasswordOffRegister";
		updateUserInfoUrl = baseUrl + "/userApi/updateUserInfo";
		userUpdatePasswordUrl = baseUrl + "/userApi/updatePassword";
		checkVersionUrl = baseUrl + "/userApi/checkVersion";
		appInterfaceInfoUrl = k12ServiceUrl + "Client/appInterfaceInfoConfigurable";
		allSchoolListUrl = baseUrl + "/schoolApi/getAllSchoolList";
		joinSchoolUrl = baseUrl + "/schoolApi/joinSchool";
		quitSchoolUrl = baseUrl + "/schoolApi/quitSchool";
		classroomListBySchoolUrl = baseUrl + "/classroomApi/getClassroomListBySchool";
		quitClassroomUrl = baseUrl + "/classroomApi/quitClassroom";
		setClassroomAutoApproveUrl = baseUrl + "/classroomApi/setClassroomIsAutoApprove";
		waitApproveUserListUrl = baseUrl + "/classroomApi/getWaitApproveUserList";
		approveJoinClassroomApiUrl = baseUrl + "/classroomApi/approveJoinClassroom";
		applyJoinClassroomUrl = baseUrl + "/classroomApi/applyJoinClassroom";
		kickoffMemberUrl = baseUrl + "/classroomApi/kickoffClassroomMember";
		updateVisitCardUrl = baseUrl + "/classroomApi/updateClassroomVisitCard";
		invitationJoinClassroomUrl = baseUrl + "/classroomApi/invitationJoinClassroom";
		classroomMemberListUrl = baseUrl + "/classroomApi/getClassroomMemberList";
		approveFriendInvitationNewUrl = k12ServiceUrl + "Client/approveFriendInvitationNew";
		addFriendUrl = k12ApiUrl + "/addFriend";
		approveFriendInvitationUrl = k12ApiUrl + "/approveFriendInvitation";
		friendListUrl = baseUrl + "/friendApi/getFriendList";
		invitationFriendUrl = baseUrl + "/friendApi/invitationFriend";
		// Same string as findFriendUrl, which is assigned earlier in this block.
		findFriendApiUrl = k12ApiUrl + "/findFriend";
		// k12ServiceUrl has the same value as k12ApiUrl, so these endpoints resolve under the same
		// /educloud2/api/k12 root.
		sendMessageUrl = k12ServiceUrl + "/sendMessage";
		subjectListUrl = k12ServiceUrl + "/getSubjectList";
		sendOfficeMessageUrl = k12ServiceUrl + "/sendOfficeMessage";
		officeGroupInfoUrl = k12ApiUrl + "/getOfficeGroupInfo";
		homeSchoolGroupInfoApiUrl = k12ServiceUrl + "/getHomeSchoolGroupInfo";
		shareLogUrl = k12ServiceUrl + "/sharelog";
		joinedFriendListUrl = k12ApiUrl + "/getJoinedFriendList";
		satisfactionSubmitUrl = k12ApiUrl + "/satisfactionSubmit";
		latestTopicActivityUrl = k12ServiceUrl + "Client/getLastestTopicActivityInfo";
		// The order endpoints sit under baseUrl + "/orderApi".
		systemOrderProjectListUrl = baseUrl + "/orderApi/getSystemOrderProjectList";
		teacherCreateOrderUrl = baseUrl + "/orderApi/teacherCreateOrder";
		teacherOrderProjectListUrl = baseUrl + "/orderApi/getTeacherOrderProjectList";
		myOrderListUrl = baseUrl + "/orderApi/getMyOrderList";
		orderDetailUrl = baseUrl + "/orderApi/getOrderDetailByProjectId";
		refuseOrderUrl = baseUrl + "/orderApi/refuseOrder";
		kaoqinMembersUrl = k12ServiceUrl + "/getKaoqinMembers";
		shareToPhotoWallUrl = k12ServiceUrl + "Client/shareToPhotoWall";
		joinPhotoWallUrl = k12ServiceUrl + "/joinPhotoWall";
		companyAppGrantUrl = k12ServiceUrl + "Client/companyAppGrant";
		npsAddressUrl = k12ApiUrl + "/getNPSAddress";
		statisticsJsonUrl = k12ApiUrl + "/statisticsDataJsonFile";
		createFamilyUrl = k12ApiUrl + "/createFamily";
		inviteMemberUrl = k12ApiUrl + "/inviteMember";
		myFamilyAppellationListUrl = k12ApiUrl + "/myFamilyAppellationList";
		myFamilyListUrl = k12ApiUrl + "/myFamilyList";
		kickOutMemberUrl = k12ApiUrl + "/kickOutMember";
		logoutFamilyUrl = k12ApiUrl + "/logoutFamily";
		modifyMemberTitleUrl = k12ApiUrl + "/modifyMemberTitile";
		modifyFamilyAvatarUrl = k12ApiUrl + "/modifyFamilyAvatar";
		modifyFamilyNameUrl = k12ApiUrl + "/modifyFamilyName";
		studyInfoApiUrl = k12ServiceUrl + "/studyInfo";
		hotNewsListUrl = k12ServiceUrl + "/hotNewsList";
		topicListUrl = k12ServiceUrl + "/topicList";
		activityListUrl = k12ServiceUrl + "/activityList";
		expertWorkListUrl = k12ServiceUrl + "/expertWorkList";
		expertWorkScrollListUrl = k12ServiceUrl + "/expertWorkScrollList";
		brandEducationListUrl = k12ServiceUrl + "/brandEducationList";
		// The final assignment in the block; because logoUrl is final, this is its only
		// assignment.
		logoUrl = webshareUrl + "/manage/sub/logo";
	}

	/**
	 * Maps the flag to one of two fixed codes: true gives "a01" and false gives "a03". No other
	 * value is ever returned.
	 */
	public static String getStatusCode(boolean isIs) {
		return isIs ? "a01" : "a03";
	}

}
