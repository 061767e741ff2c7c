/*
 * Opens the app's local database, chmobile.db, by handing the file name, schema version and list
 * of persisted model classes to the MyDBHelper superclass. The constructor passes nothing else, so
 * these three values are all the superclass gets from this class.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.data.model.AppDetail;
import com.ralsarex.mobile72.js.data.model.Clidinfo;
import com.ralsarex.mobile72.js.data.model.ClientConfig;
import com.ralsarex.mobile72.js.data.model.ColsubsResult;
import com.ralsarex.mobile72.js.data.model.CommonUser;
import com.ralsarex.mobile72.js.data.model.FavBox;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.HhxxtoupiaoModel;
import com.ralsarex.mobile72.js.data.model.LogOperateRecord;
import com.ralsarex.mobile72.js.data.model.MsgBean;
import com.ralsarex.mobile72.js.data.model.MyComment;
import com.ralsarex.mobile72.js.data.model.MyPraise;
import com.ralsarex.mobile72.js.data.model.OLMessage;
import com.ralsarex.mobile72.js.data.model.RecvBox;
import com.ralsarex.mobile72.js.data.model.SendBox;
import com.ralsarex.mobile72.js.data.model.SmsDraft;
import com.ralsarex.mobile72.js.data.model.SmsTemplate;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.data.model.V2Contacks;
import com.ralsarex.mobile72.js.data.model.V2User;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class DBHelper extends MyDBHelper {
	private static final String DBNAME = "chmobile.db";
	private static final int DBVERSION = 24; // 更新数据库时必须改变

	/**
	 * Model classes handed to MyDBHelper as they are; a nested type such as ClientConfig.AppList
	 * is its own entry, and adding or removing an entry goes together with raising DBVERSION.
	 */
	private static final Class<?>[] clazz = { User.class,RecvBox.class, SendBox.class,
			Group.class, FavBox.class, Account.class, SmsTemplate.class,
			CommonUser.class,ColsubsResult.class,V2Contacks.class,SmsDraft.class,AppDetail.class,
			V2Cluster.class,MsgBean.class,LogOperateRecord.class,V2User.class,App.class,AppClientConfigList.class,MyComment.class
			,MyPraise.class,OLMessage.class,ClientConfig.AppList.class,HhxxtoupiaoModel.class,Clidinfo.class};

	public DBHelper(Context context) {
		// null is passed as the third argument. Each new DBHelper repeats the same name, version
		// and classes, so every instance refers to the same database file.
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
