package com.seldenia.tutor100.bean;

import java.util.ArrayList;

public class SubjectList {
	public ArrayList<Subject> subjectList;

	public class Subject {
		public int id;
		public int state;
		public String subject;
	}
}
