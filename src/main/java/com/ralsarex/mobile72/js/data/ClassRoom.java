/*
 * Represents a classroom both as an ORMLite-mapped, Serializable row and as a parsed server
 * object. parseJson builds one from JSON, stamping the current login name and the caller's
 * joinOrManage value, and the parseFromJson overloads apply it to every element of an array. The
 * static queries read rows back by login name or id, filtering on column names that must match the
 * field names. Several getters add fallbacks or lazy caches: avatar and nickname fall back to
 * defaults, and grade name, default subject and unread count are fetched from the database on
 * demand and kept in unpersisted fields.
 */
package com.ralsarex.mobile72.js.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.http.JXBean;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.StringUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassRoom implements Serializable{
	/**
	 * Changing this value stops previously serialized instances from being deserialized.
	 */
	private static final long serialVersionUID = -6144540780406960117L;
	@DatabaseField(id = true)
	private long id;
	@DatabaseField
	private String loginName;
	@DatabaseField
	private int joinOrManage;//加入或创建
	@DatabaseField
	private String name;//名
	@DatabaseField
	private int classNumber;
	@DatabaseField
	private String avatar;//头像
	@DatabaseField(defaultValue="0")
	private int defaultClass;//默认班级
	@DatabaseField
	private String classLevel;//班级级别
	@DatabaseField
	private long schoolId;//所在学校
	@DatabaseField
	private String schoolName;//所在学校名称
	@DatabaseField
	private String gradeId;//所属年级
	/**
	 * parseJson stores 0 when the JSON has no taskid key, and getAccountClassRoomList leaves out
	 * rows whose taskid is 0.
	 */
	@DatabaseField
	private long taskid;//任务ID
	/**
	 * Not persisted; getGradeName fills it on first use.
	 */
	private String gradeName;//年级名称
	@DatabaseField
	private int is_xxt;//是否信息通
	/**
	 * Starts at 1 both as the column default and in Java, but parseJson finally sets it to the
	 * JSON value, or to 0 when the key is absent.
	 */
	@DatabaseField(defaultValue="1")
	private int isProhibitIM = 1;//是否禁言
	@DatabaseField
	private int classroomType;//课堂类型 0表示本地课堂 1表示网络课堂 
	/**
	 * parseJson stores -1 when the key is missing, and getAccountClassRoomList keeps only roles 0,
	 * 1 and 2.
	 */
	@DatabaseField
	private int userRole;//用户在群中的角色
	@DatabaseField
	private int isJoined;//是否已加入
	@DatabaseField
	private String classroomNickName;//课堂名称
	@DatabaseField
	private String classroomQrCode;//二维码
	@DatabaseField
	private String createPersonName;//创建者名
	@DatabaseField
	private String createPersonID;//创建者ID
	@DatabaseField
	private int UnDisturb = 0;
	@DatabaseField
	private int validationState = 0;
	@DatabaseField
	private int memCount = 0;
	@DatabaseField
	private int isFamilyMember;//是否为家长
	private List<Contact> memberList = new ArrayList<>();
	private int unreadCount = 0;
	private boolean hasReply;
	public List<SubjectForClass> subjectForClassList;
	
	/**
	 * Returns the classrooms stored for the account's login name, sorted by joinOrManage and then
	 * schoolId, both ascending. Only rows with a non-zero taskid and a userRole of 0, 1 or 2 are
	 * kept. On a SQLException it prints the trace and returns null rather than an empty list, so
	 * callers have to check for null.
	 */
	public static List<ClassRoom> getAccountClassRoomList(DatabaseHelper helper,AccountData account){
		List<ClassRoom> classroomList = null;
		try {
			QueryBuilder<ClassRoom, Integer> qb = helper.getClassRoomDao().queryBuilder();
			Where<ClassRoom, Integer> where = qb.orderBy("joinOrManage", true).orderBy("schoolId", true).where();
			where.eq("loginName", account.getLoginname()).and().ne("taskid", 0).and().in("userRole", 0,1,2);
			classroomList = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return classroomList;
	}
	
	/**
	 * Looks up a row by primary key through a field-value map and returns the first match. It
	 * returns null when nothing matches or when either kind of SQLException is thrown.
	 */
	public static ClassRoom getClassroomData(DatabaseHelper helper, long classroomId){
		ClassRoom data = null;
		try {
			Map<String, Object> classroomHashMap = new HashMap<String, Object>();
			classroomHashMap.put("id", classroomId);
			List<ClassRoom> dataList = helper.getClassRoomDao().queryForFieldValues(classroomHashMap);
			data = dataList.size() > 0 ? dataList.get(0) : null;
		} catch (android.database.SQLException e){
			e.printStackTrace();
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Parses every element with parseJson, stamping each classroom with the given joinOrManage; a
	 * null or empty array yields an empty list.
	 */
	public static List<ClassRoom> parseFromJson(JSONArray array, int joinOrManage) {
		List<ClassRoom> ret = new ArrayList<ClassRoom>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i ++) {
				ClassRoom classRoom = parseJson(array.optJSONObject(i), joinOrManage);
			if (classRoom != null) {
					ret.add(classRoom);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Unlike the overload above, joinOrManage is fixed at 0 and searchKey is passed on as the
	 * gradeId argument, so each parsed classroom stores searchKey as its gradeId.
	 */
	public static List<ClassRoom> parseFromJson(JSONArray array, String searchKey) {
		List<ClassRoom> ret = new ArrayList<ClassRoom>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i ++) {
				ClassRoom classRoom = parseJson(array.optJSONObject(i), 0, searchKey);
			if (classRoom != null) {
					ret.add(classRoom);
				}
			}
		}
		return ret;
	}
	/**
	 * Parses with an empty gradeId.
	 */
	public static ClassRoom parseJson(JSONObject object, int joinOrManage){
		return parseJson(object,joinOrManage,"");
	}
	/**
	 * Builds a classroom from a non-null JSON object: the id comes from classroomId, and loginName
	 * comes from the default account, or AccountData.LOGINNAME when no default account is set.
	 * Most absent keys yield 0 or empty text. The exceptions are taskid, which becomes 0,
	 * userRole, which becomes -1, and classroomType and isJoined, which are left untouched.
	 */
	public static ClassRoom parseJson(JSONObject object, int joinOrManage,String gradeId){
		ClassRoom classRoom = new ClassRoom();
		long classroomId = object.optLong("classroomId");
		classRoom.setId(classroomId);
		if (TApplication.getInstance().getDefaultAccount() != null) {
			classRoom.setLoginName(TApplication.getInstance().getDefaultAccount().getLoginname());
		} else {
			classRoom.setLoginName(AccountData.LOGINNAME);
		}
		classRoom.setJoinOrManage(joinOrManage);
		classRoom.setName(object.optString("classroomName"));
		classRoom.setClassNumber(object.optInt("classNumber"));
		classRoom.setAvatar(object.optString("classroomAvatar"));
		classRoom.setClassLevel(object.optString("classLevel"));
		classRoom.setSchoolId(object.optLong("schoolId"));
		classRoom.setSchoolName(object.optString("schoolName"));
		classRoom.setGradeId(gradeId);
		if (object.has("taskid")){
			classRoom.setTaskid(object.optLong("taskid"));
		}else{
			classRoom.setTaskid(0);
		}
		classRoom.setIs_xxt(object.optInt("is_xxt"));
		if(object.has("isProhibitIM"))	classRoom.setIsProhibitIM(1); else classRoom.setIsProhibitIM(object.optInt("isProhibitIM"));
		// Only overwritten when present, so an absent classroomType keeps 0, which getAvatar
		// treats like type 0.
		if(object.has("classroomType")) classRoom.setClassroomType(object.optInt("classroomType"));
		if(object.has("isJoined")) classRoom.setIsJoined(object.optInt("isJoined"));
		classRoom.setUserRole(object.optInt("userRole", -1));
		classRoom.setClassroomNickName(object.optString("classroomNickName"));
		classRoom.setClassroomQrCode(object.optString("classroomQrCode"));
		classRoom.setCreatePersonName(object.optString("createPersonName"));
		classRoom.setCreatePersonID(object.optString("createPersonID"));
		// This later assignment decides the final isProhibitIM: the JSON value, or 0 when the key
		// is absent.
		classRoom.setIsProhibitIM(object.optInt("isProhibitIM"));
		classRoom.setUnDisturb(object.optInt("UnDisturb"));
		classRoom.setValidationState(object.optInt("validationState"));
		classRoom.setMemberList(Contact.parseFromJsonByClassMember(object.optJSONArray("memberList"), classroomId));
		classRoom.setIsFamilyMember(object.optInt("isFamilyMember"));
		// Without a subjectList key the list stays null, and getDefaultSubject then loads subjects
		// from the database.
		if (object.has("subjectList")){
			classRoom.subjectForClassList = SubjectForClass.parseFromJson(object.optJSONArray("subjectList"),classroomId + "");
		}
		return classRoom;
	}
	
	/**
	 * Returns the stored avatar unless it is null or empty. In that case classroomType 0 gets
	 * ApiConfig.clasddIconUrl and every other type gets ApiConfig.classInternetIconUrl.
	 */
	public String getAvatar() {
		if(TextUtils.isEmpty(avatar)){
			if(classroomType == 0){
				return ApiConfig.clasddIconUrl;
			}else{
				return ApiConfig.classInternetIconUrl;
			}
		}else{
			return avatar;
		}
	}
	
	public String getClassLevel() {
		return classLevel;
	}
	public int getClassNumber() {
		return classNumber;
	}
	
	/**
	 * Falls back to name when the nickname is null, empty or the literal text "null", so a
	 * classroom that has only a name still shows a label.
	 */
	public String getClassroomNickName() {
		if(classroomNickName==null || classroomNickName.equals("") || classroomNickName.equals("null")){
			return name;
		}
		return classroomNickName;
	}
	
	public String getClassroomQrCode() {
		return classroomQrCode;
	}
	
	public int getClassroomType() {
		return classroomType;
	}
	
	public String getCreatePersonID() {
		return createPersonID;
	}
	
	/**
	 * Maps the literal text "null" to an empty string.
	 */
	public String getCreatePersonName() {
		if(createPersonName.equals("null")) return "";
		return createPersonName;
	}
	
	public int getDefaultClass() {
		return defaultClass;
	}

	/**
	 * Returns the first cached subject when the list holds any. Otherwise it queries
	 * SubjectForClass rows whose classId equals this id, stores the result in the list and returns
	 * its first entry. An empty result or any exception gives null, and an empty stored list makes
	 * the next call query again.
	 */
	public SubjectForClass getDefaultSubject(){
		if (subjectForClassList != null && subjectForClassList.size() > 0){
			return subjectForClassList.get(0);
		}
		try {
			QueryBuilder<SubjectForClass, Integer>  qb = TApplication.getInstance().mHelper.getSubjectForClassDao().queryBuilder();
			Where<SubjectForClass, Integer> where = qb.where();
			where.eq("classId",id);
			subjectForClassList = qb.query();
			if(subjectForClassList != null && subjectForClassList.size() > 0){
				return  subjectForClassList.get(0);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public String getGradeId() {
		return gradeId;
	}
	
	/**
	 * Uses the cached gradeName when StringUtils.isBlank reports it is not blank. Otherwise it
	 * asks Grade.getGradeName with the gradeId argument, not the gradeId field, and caches
	 * whatever comes back.
	 */
	public String getGradeName(DatabaseHelper helper, String gradeId) {
		if(!StringUtils.isBlank(gradeName)){
			return gradeName;
		} else {
			gradeName = Grade.getGradeName(helper, gradeId);
			return gradeName;
		}
	}
	
	public long getId() {
		return id;
	}
	public int getIsFamilyMember() {
		return isFamilyMember;
	}

	public int getIsJoined() {
		return isJoined;
	}

	public int getIsProhibitIM() {
		return isProhibitIM;
	}
	public int getIs_xxt() {
		return is_xxt;
	}
	public int getJoinOrManage() {
		return joinOrManage;
	}
	
	public String getLoginName() {
		return loginName;
	}
	
	public int getMemCount() {
		return memCount;
	}

	public List<Contact> getMemberList() {
		return memberList;
	}
	public String getName() {
		return name;
	}
	
	public long getSchoolId() {
		return schoolId;
	}
	
	/**
	 * Maps the literal text "null" to an empty string.
	 */
	public String getSchoolName() {
		if(schoolName.equals("null")) return "";
		return schoolName;
	}
	public long getTaskid() {
		return taskid;
	}
	public int getUnDisturb() {
		return UnDisturb;
	}
	
	/**
	 * Returns the last computed count without touching the database.
	 */
	public int getUnreadCount() {
		return unreadCount;
	}
	
	/**
	 * Counts JXBean rows whose classroomId equals this id, but only when isRefresh is true or the
	 * cached count is 0, so a classroom with no rows queries again on every call. For example, 3
	 * matching rows give 3, and a later call with false returns 3 without a query. Any exception
	 * resets the count to 0.
	 */
	public int getUnreadCount(boolean isRefresh) {
		try {
			if(isRefresh||unreadCount==0)
			{
			    QueryBuilder<JXBean, Integer> qb = TApplication.getInstance().mHelper.getJXBeanDao().queryBuilder();
			    Where<JXBean, Integer> where = qb.where();
		        where.eq("classroomId", this.id);
		        List<JXBean> request_list = qb.query();
		        unreadCount =  request_list!= null && request_list.size() > 0 ? request_list.size():0;
			}
		} catch (Exception e) {
			unreadCount = 0;
			e.printStackTrace();
		}
		return unreadCount;
	}
	
	public int getUserRole() {
		return userRole;
	}
	
	public int getValidationState() {
		return validationState;
	}

	public boolean isHasReply() {
		return hasReply;
	}
	
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	
	public void setClassLevel(String classLevel) {
		this.classLevel = classLevel;
	}

	public void setClassNumber(int classNumber) {
		this.classNumber = classNumber;
	}

	public void setClassroomNickName(String classroomNickName) {
		this.classroomNickName = classroomNickName;
	}

	public void setClassroomQrCode(String classroomQrCode) {
		this.classroomQrCode = classroomQrCode;
	}

	public void setClassroomType(int classroomType) {
		this.classroomType = classroomType;
	}

	public void setCreatePersonID(String createPersonID) {
		this.createPersonID = createPersonID;
	}

	public void setCreatePersonName(String createPersonName) {
		this.createPersonName = createPersonName;
	}

	public void setDefaultClass(int defaultClass) {
		this.defaultClass = defaultClass;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	
	public void setHasReply(boolean hasReply) {
		this.hasReply = hasReply;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	public void setIsFamilyMember(int isFamilyMember) {
		this.isFamilyMember = isFamilyMember;
	}

	public void setIsJoined(int isJoined) {
		this.isJoined = isJoined;
	}
	public void setIsProhibitIM(int isProhibitIM) {
		this.isProhibitIM = isProhibitIM;
	}
	
	public void setIs_xxt(int is_xxt) {
		this.is_xxt = is_xxt;
	}
	
	public void setJoinOrManage(int joinOrManage) {
		this.joinOrManage = joinOrManage;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setMemCount(int memCount) {
		this.memCount = memCount;
	}
	
	public void setMemberList(List<Contact> memberList) {
		this.memberList = memberList;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSchoolId(long schoolId) {
		this.schoolId = schoolId;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public void setTaskid(long taskid) {
		this.taskid = taskid;
	}
	public void setUnDisturb(int unDisturb) {
		UnDisturb = unDisturb;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
	public void setValidationState(int validationState) {
		this.validationState = validationState;
	}
	
}
