/*
 * Fetches one V2User row by id through the inherited rawQuery.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.V2User;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class V2UserDaoImpl extends BaseDaoImpl<V2User>{
	
	public V2UserDaoImpl(Context context){
		super(new DBHelper(context));
	}
	
	public V2User  getV2UserById(long id){
		// The id is bound as text. The first matching row is returned, or null when there is no
		// match.
		List<V2User> v2UserList = rawQuery("select * from V2User where id = ?",new String[]{String.valueOf(id)});
		V2User user = null;
		if(v2UserList!=null && v2UserList.size()>0){
			user = v2UserList.get(0);	
		}
		return user;		
	}
	
	
	

}
