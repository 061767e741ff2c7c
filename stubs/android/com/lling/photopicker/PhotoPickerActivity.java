// Stand-in for the PhotoPicker library (com.lling.photopicker.PhotoPickerActivity): no jar on Maven
// Central. The picker screen is not present: it closes at once with RESULT_CANCELED and no data, so
// the callers (which read EXTRA_RESULT only from non-null data) keep their pictures as they are.
package com.lling.photopicker;

import android.app.Activity;
import android.os.Bundle;

public class PhotoPickerActivity extends Activity {

	/** boolean: offer the camera as the first tile. */
	public static final String EXTRA_SHOW_CAMERA = "is_show_camera";
	/** int: 0 single, 1 multiple choice. */
	public static final String EXTRA_SELECT_MODE = "select_mode";
	/** int: how many pictures may be chosen. */
	public static final String EXTRA_MAX_NUM = "max_num";
	/** ArrayList<String> of the chosen pictures' paths, in the result data. */
	public static final String EXTRA_RESULT = "picker_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
