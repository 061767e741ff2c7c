package com.ralsarex.mobile72.js.data.dao.impl;

import android.content.Context;

import com.ralsarex.mobile72.js.data.model.V2Cluster;
import com.ralsarex.mobile72.js.util.DBHelper;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class V2ClusterDaoImpl extends BaseDaoImpl<V2Cluster> {

	public V2ClusterDaoImpl(Context context) {
		super(new DBHelper(context));
	}

	/** The first stored chat task with this contact, or null. */
	public V2Cluster getV2ClusterByContackerid(long contackerId) {
		List<V2Cluster> list = rawQuery("select * from V2Cluster where contackerId = ?",
				new String[] { String.valueOf(contackerId) });
		return list.size() > 0 ? list.get(0) : null;
	}
}
