package com.ralsarex.mobile72.js.data.model;

import com.tgb.lk.ahibernate.annotation.Table;

/** Message templates (table "smstemplate"). */
@Table(name = "smstemplate")
public class SmsTemplate extends Base {
	private static final long serialVersionUID = 1L;
}
