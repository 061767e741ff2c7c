package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/** A child of the signed-in parent (table "Clidinfo"), kept per user. */
@Table(name = "Clidinfo")
public class Clidinfo {
	@Column(name = "userid")
	public long userid;
}
