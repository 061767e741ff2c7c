package com.seldenia.tutor100.bean;

/** 可提问次数：本月套餐剩余 vip_ask_num、活动赠送剩余 sys_ask_num；提问的回复另带 ask_id */
public class FeeInfo {
	public int vip_ask_num;
	public int sys_ask_num;
	public int is_package;
	public int ask_id;
}
