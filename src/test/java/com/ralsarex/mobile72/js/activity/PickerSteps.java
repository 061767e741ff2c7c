package com.ralsarex.mobile72.js.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.ralsarex.mobile72.js.BackendRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Steps of the jobs that attach pictures: the phone's gallery, the photo picker and the camera. */
public final class PickerSteps {
    private PickerSteps() {
    }

    /** A photo saved to the phone's (new) media store, as a gallery holds it; its file. */
    static File inGallery() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(row)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (Cursor cursor = resolver.query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            return new File(cursor.getString(0));
        }
    }

    /** The system crop, another app: the screen's crop intent hands it the picture as the camera's is handed; the picture's bytes. */
    public static byte[] cropReads(Activity screen, Intent crop) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertGranted(crop, crop.getData());
        try (InputStream picture = screen.getContentResolver().openInputStream(crop.getData())) {
            return picture.readAllBytes();
        }
    }

    /** What another app is handed: a content:// address, with the grants to read and write it. */
    private static void assertGranted(Intent intent, Uri address) {
        assertEquals("content", address.getScheme());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals("granted to read and write", grants, intent.getFlags() & grants);
    }

    /** The camera, a device: writes a photo to the content:// address it was given (with its grants) and reports it taken. */
    static void answerCamera(Activity screen) throws Exception {
        answerCamera(screen, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    /** The camera taking that photo. */
    public static void answerCamera(Activity screen, Bitmap photo) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertGranted(camera, output);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The bytes of the first picture of the message with that text in the account's own copy (the stand-in's). */
    static byte[] pictureReceived(BackendRule backend, String account, String text) throws Exception {
        long owner = backend.state().user(account).getLong("userId");
        JSONArray messages = backend.state().list("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject copy = messages.getJSONObject(i);
            if (copy.getLong("ownerId") == owner && text.equals(copy.getString("messageContent"))) {
                try (InputStream picture = new URL(copy.getString("picUrls").split(",")[0]).openStream()) {
                    return picture.readAllBytes();
                }
            }
        }
        throw new AssertionError("no copy of \"" + text + "\" for " + account);
    }

    /** The first view of that type on the screen (the picker builds its views in code). */
    static <V extends View> V first(Activity screen, Class<V> type) {
        return first(screen.getWindow().getDecorView(), type);
    }

    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
