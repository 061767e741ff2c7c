package com.seldenia.tutor100.bean;

import java.util.ArrayList;

public class BookList {
	public int last_page;
	public ArrayList<Book> bookList;

	public class Book {
		public long book_id;
		public String book_name;
		public String author_name;
		public String publisher;
		public String cover_picture;
		public String price;
		public String charge_flag;
	}
}
