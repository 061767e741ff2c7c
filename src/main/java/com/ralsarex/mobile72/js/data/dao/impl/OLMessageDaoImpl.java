/*
 * Fetches one OLMessage row by its uuid through the inherited rawQuery.
 */
package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.OLMessage;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class OLMessageDaoImpl extends BaseDaoImpl<OLMessage> {

	public OLMessageDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	public OLMessage getOLMessageByUuid(String uuid) {
		List<OLMessage> olmessageList = rawQuery(
				"select * from olmessage where uuid = ?", new String[] { String.valueOf(uuid) });
		OLMessage olmessage = null;
		// If several rows share the uuid, the first is returned; if none do, the result is null.
		if (olmessageList != null && olmessageList.size() > 0) {
			olmessage = olmessageList.get(0);
		}
		return olmessage;
	}
	
	

}
