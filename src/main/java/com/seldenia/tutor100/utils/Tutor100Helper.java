/*
 * Lazily creates one shared instance whose start launches AskActivity with the given access token.
 */
package com.seldenia.tutor100.utils;

import android.content.Context;
import android.content.Intent;

import com.seldenia.tutor100.activity.AskActivity;

public class Tutor100Helper {
    private static Tutor100Helper mTutor100Helper;

    public static Tutor100Helper getInstance() {
        if (mTutor100Helper == null) {
            mTutor100Helper = new Tutor100Helper();
        }
        return mTutor100Helper;
    }

    public void start(Context context, String accessToken){
        Intent intent = new Intent(context,AskActivity.class);
        // The token travels under the extra key "accessToken"; a reader must use the same name.
        intent.putExtra("accessToken",accessToken);
        context.startActivity(intent);
    }
}
