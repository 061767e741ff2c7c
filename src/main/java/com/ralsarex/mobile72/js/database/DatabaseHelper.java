/*
 * Opens one SQLite database through OrmLite, creates its tables when none exist, rebuilds them
 * when the stored version is lower than the one given to the constructor, and hands out one Dao
 * per entity class. Callers get the shared helper from getInstance and then ask it for a Dao. Each
 * getter calls getDao once and keeps the result in its field for later calls. The Android open
 * helper chooses between onCreate and onUpgrade when the database is opened. onUpgrade drops every
 * table and then calls onCreate, so local rows are discarded, not migrated.
 */
package com.ralsarex.mobile72.js.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralsarex.mobile72.js.data.AccountAdv;
import com.ralsarex.mobile72.js.data.AccountChild;
import com.ralsarex.mobile72.js.data.AccountData;
import com.ralsarex.mobile72.js.data.App;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.data.ClickLog;
import com.ralsarex.mobile72.js.data.CloudDisk;
import com.ralsarex.mobile72.js.data.Contact;
import com.ralsarex.mobile72.js.data.CoursewareGrade;
import com.ralsarex.mobile72.js.data.CoursewareModel;
import com.ralsarex.mobile72.js.data.CoursewareSemester;
import com.ralsarex.mobile72.js.data.CoursewareSubject;
import com.ralsarex.mobile72.js.data.CoursewareType;
import com.ralsarex.mobile72.js.data.DiscussionData;
import com.ralsarex.mobile72.js.data.Family;
import com.ralsarex.mobile72.js.data.FindData;
import com.ralsarex.mobile72.js.data.Folk;
import com.ralsarex.mobile72.js.data.Found;
import com.ralsarex.mobile72.js.data.Grade;
import com.ralsarex.mobile72.js.data.Group;
import com.ralsarex.mobile72.js.data.HomeRedPoint;
import com.ralsarex.mobile72.js.data.NewFriend;
import com.ralsarex.mobile72.js.data.OLConfig;
import com.ralsarex.mobile72.js.data.OTTPullData;
import com.ralsarex.mobile72.js.data.PackagePlugin;
import com.ralsarex.mobile72.js.data.PageLog;
import com.ralsarex.mobile72.js.data.Parent;
import com.ralsarex.mobile72.js.data.Person;
import com.ralsarex.mobile72.js.data.PushMessage;
import com.ralsarex.mobile72.js.data.RefDiscussionMember;
import com.ralsarex.mobile72.js.data.SchoolData;
import com.ralsarex.mobile72.js.data.StudentAtten;
import com.ralsarex.mobile72.js.data.StudyData;
import com.ralsarex.mobile72.js.data.Subject;
import com.ralsarex.mobile72.js.data.SubjectForClass;
import com.ralsarex.mobile72.js.data.SubscriptionMessage;
import com.ralsarex.mobile72.js.data.TeacherRecommend;
import com.ralsarex.mobile72.js.data.http.JXBean;

import java.sql.SQLException;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * close() resets this cached Dao, so after a close getAccountDataDao asks getDao for a new
	 * one.
	 */
	private Dao<AccountData, Integer> accountDao = null; // 用户数据表

	private Dao<AccountAdv, Integer> accountAdvDao = null; // 校讯通轮播数据表

	private Dao<AccountChild, Integer> accountChildDao = null; // 用户子账号表

	private Dao<SchoolData, Integer> schoolDataDao = null; // 学校数据表

	private Dao<Contact, Integer> contactDao = null; // 联系人表

	private Dao<NewFriend, Integer> newFriendDao = null; // 新朋友表

	private Dao<ClassRoom, Integer> classRoomDao = null; // 班级表

	private Dao<OLConfig, Integer> olConfigDao = null; // 应用开关表

	private Dao<JXBean, Integer> jxBeanDao = null; // 校讯通数据表

	private Dao<StudentAtten, Integer> studentAttenDao = null; // 学生/老师考勤记录表

	private Dao<Subject, Integer> subjectDao = null; // 课程表数据表

	private Dao<TeacherRecommend, Integer> teacherRecommendDao = null; // 老师推荐数据表

	private Dao<App, Integer> appDao = null; // 精品应用数据表

	private Dao<Found, Integer> foundDao = null; // 发现页面

	private Dao<DiscussionData, Integer> discussionDataDao = null; // 讨论组

	private Dao<Grade, Integer> gradeDao = null; // 班级

	private Dao<Parent, Integer> parentDao = null; // 班级与亲友关系

	private Dao<FindData, Integer> findDataDao = null; // 页面数据

	private Dao<StudyData, Integer> studyDataDao = null; // 学习

	private Dao<RefDiscussionMember, Integer> refDiscussionMemberDao = null; // 讨论组用户关系表

	private Dao<SubscriptionMessage, Integer> subscriptionMessageDao = null; // 关注、订阅通知

	private Dao<CoursewareGrade, Integer> coursewareGradeDao = null;  // 课件点播年级表

	private Dao<CoursewareSubject, Integer> coursewareSubjectDao= null;  // 课件点播科目表

	private Dao<CoursewareSemester, Integer> coursewareSemesterDao= null;  // 课件点播学期表

	private Dao<CoursewareType, Integer> coursewareTypeDao= null; // 课件点播课件类型表

	private Dao<CoursewareModel, Integer> coursewareModelDao = null; // 课件点播课件模块表

	private Dao<OTTPullData, Integer> ottPullDataDao = null; //主页推拉表

	private Dao<PackagePlugin, Integer> packagePluginDao = null; //插件表

	private Dao<SubjectForClass, Integer> subjectForClassDao = null; // 班级科目表

	private Dao<PushMessage, Integer> pushMessageDao = null;//通知消息

	private Dao<CloudDisk, Integer> cloudDiskDao = null;//网络文件路径表

	private Dao<HomeRedPoint, Integer> homeRedPointDao = null;//主页红点表

	private Dao<ClickLog, Integer> clickLogDao = null;//日志表

	private Dao<PageLog, Integer> pageLogDao = null;//日志表

	private Dao<Family, Integer> familyDao = null;//亲友表

	private Dao<Folk, Integer> folkDao = null;//关系列表

	/**
	 * Set by the first getInstance call and kept from then on, together with the context passed on
	 * that call.
	 */
	private static DatabaseHelper instance;


	/**
	 * A null factory means SQLite's default cursor factory. The version 175 picks the callback
	 * when the database is opened: with no file, onCreate runs; with a stored version of 174,
	 * onUpgrade(database, source, 174, 175) runs and rebuilds every table.
	 */
	public DatabaseHelper(Context context) {
		// context, databaseName, factory, databaseVersion
		super(context, "EduCloud_JS.db", null, 175);
	}

	/**
	 * Static synchronized, so two threads making the first call at the same time cannot build two
	 * helpers. Only the first caller's context is used; contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null) {
					instance = new DatabaseHelper(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches the PackagePlugin Dao on the first call and returns the stored one after that. If
	 * getDao throws, the assignment never happens, the field stays null, and the next call tries
	 * again.
	 */
	public Dao<PackagePlugin, Integer> getPackagePluginDao() throws SQLException {
		if (packagePluginDao == null) {
			packagePluginDao = getDao(PackagePlugin.class);
		}
		return packagePluginDao;
	}

	/**
	 * Same lazy pattern for the push message table that onCreate creates. The SQLException from
	 * getDao reaches the caller unchanged.
	 */
	public Dao<PushMessage, Integer> getPushMessageDao() throws SQLException{
		if (pushMessageDao == null) {
			pushMessageDao = getDao(PushMessage.class);
		}
		return pushMessageDao;
	}

	/**
	 * Click log Dao, built on first use. ClickLog and PageLog have separate tables and separate
	 * cached Daos, even though both carry the same table comment.
	 */
	public Dao<ClickLog, Integer> getClickLogDao() throws SQLException{
		if (clickLogDao == null) {
			clickLogDao = getDao(ClickLog.class);
		}
		return clickLogDao;
	}

	/**
	 * Page log Dao, cached the same way as the click log Dao above.
	 */
	public Dao<PageLog, Integer> getPageLogDao() throws SQLException{
		if (pageLogDao == null) {
			pageLogDao = getDao(PageLog.class);
		}
		return pageLogDao;
	}

	/**
	 * Family Dao, built on first use. Its table is created last but one in onCreate and dropped at
	 * the same point in onUpgrade.
	 */
	public Dao<Family, Integer> getFamilyDao() throws SQLException{
		if (familyDao == null) {
			familyDao = getDao(Family.class);
		}
		return familyDao;
	}

	/**
	 * Folk Dao, built on first use. Folk is the last class handled in both onCreate and onUpgrade.
	 */
	public Dao<Folk, Integer> getFolkDao() throws SQLException{
		if (folkDao == null) {
			folkDao = getDao(Folk.class);
		}
		return folkDao;
	}
	/**
	 * Home red point Dao. After the first successful getDao call, every call returns the same
	 * instance.
	 */
	public Dao<HomeRedPoint, Integer> getHomeRedPointDao() throws SQLException{
		if (homeRedPointDao == null) {
			homeRedPointDao = getDao(HomeRedPoint.class);
		}
		return homeRedPointDao;
	}

	/**
	 * CloudDisk Dao, built the first time it is requested.
	 */
	public Dao<CloudDisk, Integer> getCloudDiskDao() throws SQLException{
		if (cloudDiskDao == null) {
			cloudDiskDao = getDao(CloudDisk.class);
		}
		return cloudDiskDao;
	}

	/**
	 * SubjectForClass Dao. It is kept apart from getSubjectDao, which serves the Subject table.
	 */
	public Dao<SubjectForClass, Integer> getSubjectForClassDao() throws SQLException {
		if (subjectForClassDao == null) {
			subjectForClassDao = getDao(SubjectForClass.class);
		}
		return subjectForClassDao;
	}

	/**
	 * The superclass close runs first, then accountDao is nulled, so the next getAccountDataDao
	 * call fetches it again from getDao.
	 */
	@Override
	public void close() {
		super.close();
		accountDao = null;
	}

	/**
	 * Courseware grade Dao, one of the courseware lookup tables created side by side in onCreate.
	 */
	public Dao<CoursewareGrade, Integer> getCoursewareGradeDao() throws SQLException {
		if (coursewareGradeDao == null){
			coursewareGradeDao = getDao(CoursewareGrade.class);
		}
		return coursewareGradeDao;
	}

	/**
	 * Courseware subject Dao, built the first time it is requested.
	 */
	public Dao<CoursewareSubject, Integer> getCoursewareSubjectDao() throws SQLException {
		if (coursewareSubjectDao == null){
			coursewareSubjectDao = getDao(CoursewareSubject.class);
		}
		return coursewareSubjectDao;
	}

	/**
	 * Courseware semester Dao, cached like the other courseware Daos.
	 */
	public Dao<CoursewareSemester, Integer> getCoursewareSemesterDao() throws SQLException {
		if (coursewareSemesterDao == null){
			coursewareSemesterDao = getDao(CoursewareSemester.class);
		}
		return coursewareSemesterDao;
	}

	/**
	 * Courseware type Dao. The null check means getDao runs at most once per successful fetch.
	 */
	public Dao<CoursewareType, Integer> getCoursewareTypeDao() throws SQLException {
		if (coursewareTypeDao == null){
			coursewareTypeDao = getDao(CoursewareType.class);
		}
		return coursewareTypeDao;
	}

	/**
	 * 获取Parent类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<Parent, Integer> getParentDao() throws SQLException {
		// A null field means no successful fetch has happened yet, so getDao is called and its
		// result is stored.
		if (parentDao == null) {
			parentDao = getDao(Parent.class);
		}
		return parentDao;
	}

	/**
	 * Grade Dao, built on first use. Its table comes from the Grade entity class created in
	 * onCreate.
	 */
	public Dao<Grade, Integer> getGradeDao() throws SQLException {
		if (gradeDao == null) {
			gradeDao = getDao(Grade.class);
		}
		return gradeDao;
	}

	/**
	 * Found Dao, built the first time it is requested and reused after that.
	 */
	public Dao<Found, Integer> getFoundDao() throws SQLException {
		if (foundDao == null) {
			foundDao = getDao(Found.class);
		}
		return foundDao;
	}

	/**
	 * 获取精品应用类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<App, Integer> getAppDao() throws SQLException {
		// Calls getDao only while the field is still null.
		if (appDao == null) {
			appDao = getDao(App.class);
		}
		return appDao;
	}

	/**
	 * 获取TeacherRecommend类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<TeacherRecommend, Integer> getTeacherRecommendDao()
			throws SQLException {
		// Same lazy caching as the other getters. The return statement is reached only once the
		// field holds a Dao.
		if (teacherRecommendDao == null) {
			teacherRecommendDao = getDao(TeacherRecommend.class);
		}
		return teacherRecommendDao;
	}

	/**
	 * 获取AccountAdv类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<AccountAdv, Integer> getAccountAdvDao() throws SQLException {
		// The first successful call stores the Dao. Later calls skip getDao.
		if (accountAdvDao == null) {
			accountAdvDao = getDao(AccountAdv.class);
		}
		return accountAdvDao;
	}

	/**
	 * 获取AccountData类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<AccountData, Integer> getAccountDataDao() throws SQLException {
		// Besides failed fetches, this is the one field that close() sets back to null, which also
		// makes this branch run again.
		if (accountDao == null) {
			accountDao = getDao(AccountData.class);
		}
		return accountDao;
	}

	/**
	 * 获取AccountChild类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<AccountChild, Integer> getAccountChildDao() throws SQLException {
		// Caches the AccountChild Dao on first use.
		if (accountChildDao == null) {
			accountChildDao = getDao(AccountChild.class);
		}
		return accountChildDao;
	}

	/**
	 * 创建数据库
	 * 调用时机：当前数据库版本从未存在时(首次启动应用)、onUpgrade方法删除旧表之后。
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// Tables are created one by one in the listed order. The first SQLException jumps to the
		// catch, so classes after the failing one get no table. Because onCreate then returns
		// normally, the open helper still records the database as created at version 175.
		try {
			// 创建表
			TableUtils.createTable(connectionSource, AccountData.class); // 用户数据表
			TableUtils.createTable(connectionSource, AccountChild.class); // 用户子账号表
			TableUtils.createTable(connectionSource, SchoolData.class); // 学校数据表
			TableUtils.createTable(connectionSource, Contact.class); // 联系人表
			TableUtils.createTable(connectionSource, NewFriend.class); // 新朋友表
			TableUtils.createTable(connectionSource, ClassRoom.class); // 班级表
			TableUtils.createTable(connectionSource, Person.class); // 家人表
			TableUtils.createTable(connectionSource, Group.class); // 群表
			TableUtils.createTable(connectionSource, JXBean.class); // 校讯通数据表
			TableUtils.createTable(connectionSource, OLConfig.class); // 应用开关表
			TableUtils.createTable(connectionSource, StudentAtten.class); // 学生/老师考勤记录表
			TableUtils.createTable(connectionSource, Subject.class); // 课程表数据表
			TableUtils.createTable(connectionSource, AccountAdv.class); // 校讯通轮播数据表
			TableUtils.createTable(connectionSource, TeacherRecommend.class); // 老师推荐数据表
			TableUtils.createTable(connectionSource, App.class); // 精品应用数据表
			TableUtils.createTable(connectionSource, Found.class); // 发现页面数据表
			TableUtils.createTable(connectionSource, DiscussionData.class); // 讨论组数据表
			TableUtils.createTable(connectionSource, Grade.class); // 班级成员数据表
			TableUtils.createTable(connectionSource, Parent.class); // 班级家长数据表
			TableUtils.createTable(connectionSource, FindData.class); // 页面数据表
			TableUtils.createTable(connectionSource, StudyData.class); // 学习页面数据表
			TableUtils.createTable(connectionSource, RefDiscussionMember.class); // 用户讨论组关系表
			TableUtils.createTable(connectionSource, SubscriptionMessage.class); // 关注、订阅通知
			TableUtils.createTable(connectionSource, CoursewareGrade.class); // 课件点播年级表
			TableUtils.createTable(connectionSource, CoursewareSubject.class); // 课件点播科目表
			TableUtils.createTable(connectionSource, CoursewareSemester.class); // 课件点播学期表
			TableUtils.createTable(connectionSource, CoursewareType.class); // 课件点播课件类型表
			TableUtils.createTable(connectionSource, CoursewareModel.class); // 课件点播课件模块表
			TableUtils.createTable(connectionSource, OTTPullData.class); // 主页推拉表
			TableUtils.createTable(connectionSource, PackagePlugin.class); // 插件表
			TableUtils.createTable(connectionSource, SubjectForClass.class); // 班级科目表
			TableUtils.createTable(connectionSource, PushMessage.class); // 通知消息
			TableUtils.createTable(connectionSource, CloudDisk.class); // 网络文件路径表
			TableUtils.createTable(connectionSource, HomeRedPoint.class); // 主页红点表
			TableUtils.createTable(connectionSource, ClickLog.class); // 日志表
			TableUtils.createTable(connectionSource, PageLog.class); // 日志表
			TableUtils.createTable(connectionSource, Family.class); // 亲友表
			TableUtils.createTable(connectionSource, Folk.class); // 关系列表
		} catch (SQLException e) {
			// Only the stack trace is printed. No caller learns that creation failed, and a later
			// query against a table that was never created fails with its own SQLException.
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据库
	 * 待更新的数据库比当前应用中使用的数据库版本低的调用的方法
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
						  int oldVersion, int newVersion) {
		// Runs the same way whatever oldVersion and newVersion are. Every table is dropped and
		// then rebuilt by onCreate, so stored accounts, contacts, messages and logs are cleared on
		// each version rise.
		try {
			// 删除表
			TableUtils.dropTable(connectionSource, AccountData.class, true); // 用户数据表
			TableUtils.dropTable(connectionSource, AccountChild.class, true); // 用户子账号表
			TableUtils.dropTable(connectionSource, SchoolData.class, true); // 学校数据表
			TableUtils.dropTable(connectionSource, Contact.class, true); // 联系人表
			TableUtils.dropTable(connectionSource, NewFriend.class, true); // 新朋友表
			TableUtils.dropTable(connectionSource, ClassRoom.class, true); // 班级表
			// Person and Group are dropped here and recreated in onCreate like the other entity
			// classes.
			TableUtils.dropTable(connectionSource, Person.class,true); // 家人表
			TableUtils.dropTable(connectionSource, Group.class,true); // 群表
			TableUtils.dropTable(connectionSource, JXBean.class, true); // 校讯通数据表
			TableUtils.dropTable(connectionSource, OLConfig.class, true); // 应用开关表
			TableUtils.dropTable(connectionSource, StudentAtten.class,true); // 学生/老师考勤记录表
			TableUtils.dropTable(connectionSource, Subject.class,true); // 课程表数据表
			TableUtils.dropTable(connectionSource, AccountAdv.class,true); // 校讯通轮播数据表
			TableUtils.dropTable(connectionSource, TeacherRecommend.class, true); // 老师推荐数据表
			TableUtils.dropTable(connectionSource, App.class, true); // 精品应用数据表
			TableUtils.dropTable(connectionSource, Found.class, true); // 发现页面数据表
			TableUtils.dropTable(connectionSource, DiscussionData.class, true); // 讨论组数据表
			TableUtils.dropTable(connectionSource, Grade.class, true); // 班级数据表
			TableUtils.dropTable(connectionSource, Parent.class, true); // 班级家长数据表
			TableUtils.dropTable(connectionSource, FindData.class, true); // 页面数据表
			TableUtils.dropTable(connectionSource, StudyData.class, true); // 学习页面数据表
			TableUtils.dropTable(connectionSource, RefDiscussionMember.class, true); // 用户讨论组关系表
			TableUtils.dropTable(connectionSource, SubscriptionMessage.class, true); // 关注、订阅通知
			TableUtils.dropTable(connectionSource, CoursewareGrade.class, true); // 课件点播年级表
			TableUtils.dropTable(connectionSource, CoursewareSubject.class, true); // 课件点播科目表
			TableUtils.dropTable(connectionSource, CoursewareSemester.class, true); // 课件点播学期表
			TableUtils.dropTable(connectionSource, CoursewareType.class, true); // 课件点播课件类型表
			TableUtils.dropTable(connectionSource, CoursewareModel.class, true); // 课件点播课件模块表
			TableUtils.dropTable(connectionSource, OTTPullData.class, true); // 主页推拉表
			TableUtils.dropTable(connectionSource, PackagePlugin.class, true); // 插件表
			TableUtils.dropTable(connectionSource, SubjectForClass.class, true); // 班级科目表
			TableUtils.dropTable(connectionSource, PushMessage.class, true); // 通知消息
			TableUtils.dropTable(connectionSource, CloudDisk.class, true); // 网络文件路径表
			TableUtils.dropTable(connectionSource, HomeRedPoint.class, true); // 主页红点表
			TableUtils.dropTable(connectionSource, ClickLog.class, true); // 日志表
			TableUtils.dropTable(connectionSource, PageLog.class, true); // 日志表
			TableUtils.dropTable(connectionSource, Family.class, true); // 亲友表
			TableUtils.dropTable(connectionSource, Folk.class, true); // 关系列表
			// 数据库版本更新之后，重新创建表
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			// An SQLException that escapes the ignored drop errors skips the onCreate call inside
			// the same try. It is only printed, and the upgrade is still reported as finished.
			e.printStackTrace();
		}
	}

	/**
	 * 获取SchoolData类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<SchoolData, Integer> getSchoolDataDao() throws SQLException {
		// SchoolData Dao. It is created on first request and stored for reuse.
		if (schoolDataDao == null) {
			schoolDataDao = getDao(SchoolData.class);
		}
		return schoolDataDao;
	}

	/**
	 * 获取Contact类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<Contact, Integer> getContactDao() throws SQLException {
		// Contact Dao. Because of the null check, getDao runs only until one call succeeds.
		if (contactDao == null) {
			contactDao = getDao(Contact.class);
		}
		return contactDao;
	}

	/**
	 * 获取NewFriend类对应的Dao对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<NewFriend, Integer> getNewFriendDao() throws SQLException {
		// NewFriend Dao, built on first use.
		if (newFriendDao == null) {
			newFriendDao = getDao(NewFriend.class);
		}
		return newFriendDao;
	}

	/***
	 * 获得ClassRoom类对应的DAO对象
	 * @return
	 * @throws SQLException
     */
	public Dao<ClassRoom, Integer> getClassRoomDao() throws SQLException {
		// ClassRoom Dao, cached in the field after the first fetch.
		if (classRoomDao == null) {
			classRoomDao = getDao(ClassRoom.class);
		}
		return classRoomDao;
	}

	/***
	 * 获得OLConfig类对应的DAO对象
	 * @return
	 * @throws SQLException
	 */
	public Dao<OLConfig, Integer> getOLConfigDao() throws SQLException {
		// OLConfig Dao, created lazily and reused.
		if (olConfigDao == null) {
			olConfigDao = getDao(OLConfig.class);
		}
		return olConfigDao;
	}

	/***
	 * 获得JXBean类对应的DAO对象
	 * @return
	 * @throws SQLException
	 */
	public Dao<JXBean, Integer> getJXBeanDao() throws SQLException {
		// JXBean Dao, created lazily. The class comes from the http data package, but its table is
		// handled like every other table in onCreate and onUpgrade.
		if (jxBeanDao == null) {
			jxBeanDao = getDao(JXBean.class);
		}
		return jxBeanDao;
	}

	/**
	 * 获得Subject类对应的DAO对象
	 *
	 * @return
	 * @throws SQLException
	 */
	public Dao<Subject, Integer> getSubjectDao() throws SQLException {
		// Subject Dao, built the first time it is requested.
		if (subjectDao == null) {
			subjectDao = getDao(Subject.class);
		}
		return subjectDao;
	}

	/**
	 * 获得讨论组类对应的DAO对象
	 * @return
	 * @throws SQLException
       */
	public Dao<DiscussionData, Integer> getDiscussionDataDao() throws SQLException {
		// DiscussionData Dao, fetched the first time it is requested. Rows linking discussions to
		// users are reached through getRefDiscussionMemberDao.
		if(discussionDataDao == null) {
			discussionDataDao = getDao(DiscussionData.class);
		}
		return discussionDataDao;
	}

	/**
	 * 获取讨论组用户关系类对应的DAO对象
	 * @return
	 * @throws SQLException
     */
	public Dao<RefDiscussionMember, Integer> getRefDiscussionMemberDao() throws SQLException {
		// RefDiscussionMember Dao, stored after the first fetch.
		if(refDiscussionMemberDao == null) {
			refDiscussionMemberDao = getDao(RefDiscussionMember.class);
		}
		return refDiscussionMemberDao;
	}

	/**
	 * 获取通知信息的DAO对象
	 * @return
	 * @throws SQLException
     */
	public Dao<SubscriptionMessage, Integer> getSubscriptionMessageDao() throws SQLException {
		// SubscriptionMessage Dao, built on first use and kept in its field.
		if(subscriptionMessageDao == null) {
			subscriptionMessageDao = getDao(SubscriptionMessage.class);
		}
		return subscriptionMessageDao;
	}

	/**
	 * 获取主页推拉对象
	 * @return
	 * @throws SQLException
     */
	public Dao<OTTPullData, Integer> getOTTPullDataDao() throws SQLException{
		// OTTPullData Dao, the last lazy getter. It follows the same rules: fetched once, reused,
		// and retried if getDao throws.
		if (ottPullDataDao == null) {
			ottPullDataDao = getDao(OTTPullData.class);
		}
		return ottPullDataDao;
	}
}
