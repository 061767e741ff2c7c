/*
 * Looks up Clidinfo rows for a user id through the inherited rawQuery.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.Clidinfo;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class ClidinfoDaoImpl extends BaseDaoImpl<Clidinfo>{

   public ClidinfoDaoImpl(Context context){
	   super(new DBHelper(context));
   }
	
	public List<Clidinfo> getChildinfoByUserid(long userid){
		List<Clidinfo> clidinfoList = rawQuery("select * from Clidinfo where userid = ?",new String[]{String.valueOf(userid)});
		// An empty result becomes null, so callers must check for null rather than for an empty
		// list.
		if(clidinfoList!=null && clidinfoList.size()>0){	
		}else{
			clidinfoList = null;
		}
		return clidinfoList;
	}
	
	
	
}
