package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Table;

/**
 * The news columns a user subscribed to (table "colsubsresult"): result is a bit set of the
 * columns, id the user's id.
 */
@Table(name = "colsubsresult")
public class ColsubsResult {
	@Column(name = "id")
	public long id;
	@Column(name = "result", type = "INTEGER")
	public int result;
}
