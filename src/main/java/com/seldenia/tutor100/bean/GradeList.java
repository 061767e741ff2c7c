package com.seldenia.tutor100.bean;

import java.util.ArrayList;

public class GradeList {
	public ArrayList<Grade> gradeList;

	public class Grade {
		public int id;
		public String grade;
	}
}
