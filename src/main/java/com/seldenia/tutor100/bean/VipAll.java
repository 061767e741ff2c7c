package com.seldenia.tutor100.bean;

import java.util.ArrayList;

public class VipAll {
	public ArrayList<Vip> vipAll;

	public class Vip {
		public int id;
		public int money_num;
		public int ask_num;
		public boolean is_vip;
	}
}
