/*
 * Requests one page of books for a grade and subject from "/book/getBookList" and parses the reply
 * into a BookList held in resData. run casts the inherited param to GetBookListParams before
 * request is entered. A param of another type therefore throws in run, and the listener is never
 * called. The status mapping and the listener callback in finally give rspCode 0, 1, the server
 * code or -1.
 */
package com.seldenia.tutor100.task;

import com.seldenia.tutor100.bean.BookList;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.exception.NetWorkException;
import com.seldenia.tutor100.net.HttpData;
import com.seldenia.tutor100.net.HttpDataService;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookListTask extends Task {
	public static class GetBookListParams {
		public int grade_id;
		public int subject_id;
		public int page_size;
		public long offset;
	}

	public GetBookListTask(TaskListener listener) {
		super(listener);
	}

	@Override
	public void run() {
		request((GetBookListParams) param);
	}

	private void request(GetBookListParams params) {
		try {
			// Example: grade_id 3, subject_id 2, page_size 20 and offset 40 give
			// "grade_id=3&subject_id=2&page_size=20&offset=40". The %d conversion also accepts the
			// long offset.
			String mParams = String.format("grade_id=%d&subject_id=%d&page_size=%d&offset=%d", params.grade_id,
					params.subject_id, params.page_size, params.offset);

			HttpData httpData = HttpDataService.postRequest("/book/getBookList", mParams);
			if (httpData != null) {
				int stateCode = httpData.getStateCode();
				switch (stateCode) {
				case 0:
					if (null != httpData.getByteArray()) {
						this.resData = parseHttpData(httpData);
						isSuccess = true;
						rspCode = 0;
					} else {
						isSuccess = false;
						rspCode = 1;
					}
					break;
				default:
					isSuccess = false;
					rspCode = stateCode;
					rspDesc = HttpData.StateCode.getDescription(stateCode);
					break;
				}
			} else {
				isSuccess = false;
				rspCode = 1;
			}
		} catch (ClientProtocolException clientE) {
			isSuccess = false;
			rspCode = -1;
			clientE.printStackTrace();
		} catch (IOException ioE) {
			isSuccess = false;
			rspCode = -1;
			ioE.printStackTrace();
		} catch (NetWorkException netE) {
			isSuccess = false;
			rspCode = -1;
			netE.printStackTrace();
		} catch (JSONException jsonE) {
			isSuccess = false;
			rspCode = -1;
			jsonE.printStackTrace();
		} finally {
			listener.onTaskResult(this);
		}
	}

	/**
	 * last_page defaults to 0 when absent. Every missing book field becomes 0 or an empty string
	 * through the opt getters. A data_list entry that is not an object makes getJSONObject throw,
	 * which request reports as -1.
	 */
	private BookList parseHttpData(HttpData httpData) throws JSONException {
		JSONObject result = new JSONObject(new String(httpData.getByteArray()));
		BookList bList = new BookList();
		bList.last_page = result.optInt("last_page");
		JSONArray books = result.optJSONArray("data_list");
		if (books != null) {
			int mlength = books.length();
			for (int l = 0; l < mlength; ++l) {
				JSONObject temp = books.getJSONObject(l);
				BookList.Book mb = bList.new Book();

				mb.book_id = temp.optLong("book_id");
				mb.book_name = temp.optString("book_name");
				mb.author_name = temp.optString("author_name");
				mb.publisher = temp.optString("publisher");
				mb.cover_picture = temp.optString("cover_picture");
				mb.price = temp.optString("price");
				mb.charge_flag = temp.optString("charge_flag");

				// bookList is created only for the first book, so it stays null when data_list is
				// missing or empty, and readers must check for null.
				if (bList.bookList == null) {
					bList.bookList = new ArrayList<BookList.Book>();
				}
				bList.bookList.add(mb);
			}
		}
		return bList;
	}

}
