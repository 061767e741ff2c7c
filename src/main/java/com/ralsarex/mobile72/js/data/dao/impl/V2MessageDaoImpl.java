/*
 * Loads V2Message rows for one contackerId. It opens and later closes a separate connection to
 * chmobile.db around the query.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralsarex.mobile72.js.data.model.V2Message;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class V2MessageDaoImpl extends BaseDaoImpl<V2Message>{
	
	SQLiteDatabase db;
	private final String dbPath;
	
	public V2MessageDaoImpl(Context context){
		super(new DBHelper(context));
		dbPath = context.getDatabasePath("chmobile.db").getPath();
	}
	
	/**
	 * Runs the query through the inherited rawQuery and returns null instead of an empty list when
	 * nothing matches.
	 */
	public List<V2Message> getMessageByContackerid(long contackerId){		
		 System.out.print("1111");
		 // Opens a separate connection to the app's database file. It is closed on both branches
		 // below before returning.
		 db = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
		List<V2Message> message = rawQuery("select * from V2Message where contackerId = ?",new String[]{String.valueOf(contackerId)});
		// The connection is closed on both outcomes before returning.
		if(message!=null && message.size()>0){
			close();
		}else{
			close();
			message = null;
		}
		return message;		
	}
	
	/**
	 * Closes only the connection held in db, and does nothing if none was opened.
	 */
	public void close(){
		if(db!=null){
			db.close();
		}
	}

}
