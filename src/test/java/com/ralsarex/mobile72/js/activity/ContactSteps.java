package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;

import android.view.View;
import android.widget.AbsListView;

import com.ralsarex.mobile72.js.fragment.HomeSteps;

import org.robolectric.shadows.ShadowDialog;

/** Steps of the address book, group and chat tests. */
final class ContactSteps {
    private ContactSteps() {
    }

    /** The rows of the list showing text, made by its adapter. */
    static int rowsNamed(AbsListView list, String text) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            count += withText(list.getAdapter().getView(i, null, list), text) != null ? 1 : 0;
        }
        return count;
    }

    /** The first row of the list showing text, or null. */
    static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, text) != null) {
                return row;
            }
        }
        return null;
    }

    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (withText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                HomeSteps.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the button of the dialog shown last. */
    static void confirmDialog(String button) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }
}
