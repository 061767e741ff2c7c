package com.ralsarex.mobile72.js.activity;

import static com.ralsarex.mobile72.js.fragment.HomeSteps.opened;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.row;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.tapRow;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.waitFor;
import static com.ralsarex.mobile72.js.fragment.HomeSteps.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsarex.mobile72.js.BackendRule;
import com.ralsarex.mobile72.js.LoggedIn;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Family;
import com.ralsarex.mobile72.js.fragment.HomeSteps;
import com.ralsarex.mobile72.js.widget.EditTextDialog;
import com.ralsarex.ui.widget.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My family and inviting a member, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyFamilyTest {
    @Rule
    public BackendRule backend = new BackendRule();

    private MyFamilyActivity screen;
    private ListView list;

    /** Logs in and opens my family from the side menu. */
    private void open(String account, int role) throws Exception {
        MainActivity home = HomeSteps.open(account, role);
        tapRow((ListView) home.findViewById(R.id.menu_frame).findViewById(R.id.list), "家庭成员");
        screen = Robolectric.buildActivity(MyFamilyActivity.class, opened(home, MyFamilyActivity.class)).setup().get();
        list = ((PullToRefreshListView) screen.findViewById(R.id.my_family_lv_data)).getRefreshableView();
    }

    /**
     * The row of the family called name once it shows all these texts. The list is reloaded on a
     * background thread after each change, so a row may be missing or half filled for a while.
     */
    private View family(String name, String... texts) throws Exception {
        View[] found = new View[1];
        BackendRule.waitFor(name + " " + String.join(",", texts), () -> {
            try {
                found[0] = row(list, name);
                for (String text : texts) {
                    found[0] = found[0] != null && withText(found[0], text) != null ? found[0] : null;
                }
            } catch (RuntimeException reloading) {
                found[0] = null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The picture the list shows for the family. */
    private String picture() {
        try {
            return String.valueOf(((Family) list.getAdapter().getItem(0)).getHeadUrl());
        } catch (RuntimeException reloading) {
            return "";
        }
    }

    private JSONObject member(long userId) throws Exception {
        JSONArray members = backend.state().list("families").getJSONObject(0).getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getLong("userId") == userId) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void managerRenamesChangesAppellationAndPictureRemovesAndInvites() throws Exception {
        open(LoggedIn.PARENT, 0);
        View family = family("李小明的家", "赵老师", "妈妈");
        String cacheKey = TApplication.getInstance().getCurrentUserId() + "_relations";
        waitFor("appellations cached per user", () -> new JSONArray(screen.getSharedPreferences("family_relations",
                Context.MODE_PRIVATE).getString(cacheKey, "[]")).length() == 4);

        family.findViewById(R.id.family_list_edit_name).performClick();
        EditTextDialog rename = (EditTextDialog) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("幸福一家");
        withText(rename.getWindow().getDecorView(), "确定").performClick();
        // the second member's appellation: 妈妈 -> 奶奶
        withText(family("幸福一家", "妈妈"), "妈妈").performClick();
        Dialog appellations = ShadowDialog.getLatestDialog();
        ListView names = (ListView) ((ViewGroup) ((ViewGroup) appellations.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        names.setItemChecked(3, true);
        withText(appellations.getWindow().getDecorView(), "确定").performClick();
        waitFor("appellation", () -> member(1004).getLong("title") == 4);

        // a new picture: album, crop, upload
        family("幸福一家").findViewById(R.id.family_list_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAlbum).performClick();
        File picture = PickerSteps.inGallery();
        File cropped = new File(TApplication.HEADIMAGEFILE, "small.jpg");
        cropped.getParentFile().mkdirs();
        for (File file : new File[] {picture, cropped}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("the crop reads the picked picture", picture.length(), PickerSteps.cropReads(screen, crop).length);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor("picture", () -> picture().contains("/files/"));

        // remove the second member, then invite her again
        withText(family("幸福一家", "奶奶", "移出"), "移出").performClick();
        waitFor("removed", () -> member(1004) == null);
        family("幸福一家", "李家长").findViewById(R.id.family_list_add).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity(); // the latest
        assertEquals(AddFamilyFolkActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("3001", invite.getStringExtra("familyId"));
        AddFamilyFolkActivity add = Robolectric.buildActivity(AddFamilyFolkActivity.class, invite).setup().get();
        EditText phone = (EditText) add.findViewById(R.id.add_folk_et_phone);
        phone.setText("13900000009");
        add.findViewById(R.id.add_folk_tv_invite).performClick();
        waitFor("refusal", () -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText(LoggedIn.DUAL);
        add.findViewById(R.id.add_folk_tv_invite).performClick();
        waitFor("invited", () -> shadowOf(add).getResultCode() == Activity.RESULT_OK);
        assertEquals(0, member(1004).getLong("title"));
    }

    /** A refused invite (oneself) makes no family; the next good one makes one. */
    @Test
    public void aRefusedInviteMakesNoFamily() throws Exception {
        open(LoggedIn.TEACHER, 0);
        waitFor("no family", () -> screen.findViewById(R.id.my_family_rl_no_data).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.my_family_bt_no_data_invite).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivityForResult().intent;
        AddFamilyFolkActivity add = Robolectric.buildActivity(AddFamilyFolkActivity.class, invite).setup().get();
        EditText phone = (EditText) add.findViewById(R.id.add_folk_et_phone);
        phone.setText(LoggedIn.TEACHER);
        add.findViewById(R.id.add_folk_tv_invite).performClick();
        waitFor("refusal", () -> "已是家庭成员".equals(ShadowToast.getTextOfLatestToast()));
        phone.setText(LoggedIn.PARENT);
        add.findViewById(R.id.add_folk_tv_invite).performClick();
        waitFor("invited", () -> shadowOf(add).getResultCode() == Activity.RESULT_OK);
        shadowOf(screen).receiveResult(invite, Activity.RESULT_OK, null);
        family("王老师的家庭", "李家长");
        assertEquals(1, ContactSteps.rowsNamed(list, "王老师的家庭"));
    }

    /** A number typed with a space after it invites that person. */
    @Test
    public void aNumberTypedWithASpaceAfterItInvites() throws Exception {
        open(LoggedIn.TEACHER, 0);
        waitFor("no family", () -> screen.findViewById(R.id.my_family_rl_no_data).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.my_family_bt_no_data_invite).performClick();
        AddFamilyFolkActivity add = Robolectric.buildActivity(AddFamilyFolkActivity.class,
                shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) add.findViewById(R.id.add_folk_et_phone)).setText(LoggedIn.PARENT + " ");
        add.findViewById(R.id.add_folk_tv_invite).performClick();
        waitFor("invited", () -> shadowOf(add).getResultCode() == Activity.RESULT_OK);
    }

    /** Renaming a second family renames that one, not the family renamed before. */
    @Test
    public void aSecondRenameRenamesTheFamilyThenChosen() throws Exception {
        backend.state().list("families").put(new JSONObject().put("familyId", 3002).put("familyName", "李家老屋")
                .put("familyavatar", "").put("managerId", 1003)
                .put("members", new JSONArray().put(new JSONObject().put("userId", 1003).put("title", 1))));
        open(LoggedIn.PARENT, 0);
        for (String[] names : new String[][] {{"李家老屋", "李家新居"}, {"李小明的家", "幸福一家"}}) {
            family(names[0]).findViewById(R.id.family_list_edit_name).performClick();
            EditTextDialog rename = (EditTextDialog) ShadowDialog.getLatestDialog();
            rename.getEditText().setText(names[1]);
            withText(rename.getWindow().getDecorView(), "确定").performClick();
            family(names[1]);
        }
        assertEquals("幸福一家", backend.state().list("families").getJSONObject(0).getString("familyName"));
        assertEquals("李家新居", backend.state().list("families").getJSONObject(1).getString("familyName"));
    }

    @Test
    public void aMemberMayOnlyLeaveAndThenHasNoFamily() throws Exception {
        open(LoggedIn.DUAL, R.id.llParent);
        View family = family("李小明的家", "退出");
        assertEquals(View.GONE, family.findViewById(R.id.family_list_edit_name).getVisibility());
        withText(family, "退出").performClick();
        waitFor("left", () -> member(1004) == null
                && screen.findViewById(R.id.my_family_rl_no_data).getVisibility() == View.VISIBLE);
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
    }
}
