package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Table;

/** Frequent contacts (table "commonuser"). */
@Table(name = "commonuser")
public class CommonUser extends Base {
	private static final long serialVersionUID = 1L;
}
