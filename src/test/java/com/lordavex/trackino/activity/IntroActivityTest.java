/*
 * Drives the intro screen from start to finish against the test API server that AppTestBase
 * starts. It signs in and adds answers to the returned user info, then checks that the form opens
 * prefilled. It then plays the profile-picture flow by hand: the intro starts the cropper, the
 * cropper asks for content, and a PNG file written to the cache directory is returned as the pick.
 * After the upload it submits changed answers and reads them back from the server through the
 * app's own API client.
 */
package com.lordavex.trackino.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lordavex.trackino.AppTestBase;
import com.lordavex.trackino.R;
import com.lordavex.trackino.model.application.AppContext;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The intro after logging in: profile picture, weight, sex and birth date.
 */
public class IntroActivityTest extends AppTestBase {

    @Test
    public void intro() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject user = signIn("intro@example.com", "Intro User", "password1");
        // These values are put on the JSON that signIn returned, before the intro is built, and
        // the assertions below expect to find them in the form.
        user.put("lastWeight", 62.5).put("sex", "F").put("birthDate", 631195200000L); // 1990-01-01 noon UTC

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        EditText weight = intro.findViewById(R.id.input_weight);
        DatePicker birthDate = intro.findViewById(R.id.input_birthdate);
        assertEquals("62.5", weight.getText().toString());
        assertTrue(((RadioButton) intro.findViewById(R.id.radio_sex_f)).isChecked());
        assertEquals(1990, birthDate.getYear());

        // Pick an image, crop it and upload it as the profile picture
        intro.findViewById(R.id.profileImg).performClick();
        // Tapping the picture starts the cropper for a result, and the cropper starts its own pick
        // request, so the test builds and answers both activities itself.
        ShadowActivity.IntentForResult crop = shadowOf(intro).getNextStartedActivityForResult();
        CropImageActivity cropActivity = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropActivity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File image = new File(context.getCacheDir(), "picked.png");
        // The picture shown at the end is expected to be 40 pixels wide, which is this source's
        // shorter side and not its width of 60.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the file URI as the pick result lets the cropper finish by itself, as the next
        // assertion checks.
        shadowOf(cropActivity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(cropActivity.isFinishing());
        // Passing the cropper's result code and data to the intro as its activity result starts
        // the upload, with the progress bar shown.
        shadowOf(intro).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        View progressBar = intro.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        // The bar turning invisible marks the end of the upload, so the server is asked for the
        // stored document only after that.
        waitFor(() -> progressBar.getVisibility() == View.INVISIBLE);
        JSONObject info = AppContext.getInstance().getApi(context).user().info().execute().body();
        assertTrue(info.has("profileBigDocument"));
        ImageView profileImg = intro.findViewById(R.id.profileImg);
        waitFor(() -> {
            // Picasso hands its results to the main looper in delayed batches
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ((BitmapDrawable) profileImg.getDrawable()).getBitmap().getWidth() == 40;
        });

        // A weight that is not a number is sent as none
        weight.setText("heavy");
        ((RadioButton) intro.findViewById(R.id.radio_sex_m)).setChecked(true);
        // Months are zero-based in both updateDate and GregorianCalendar, so the picker value and
        // the final check describe the same day.
        birthDate.updateDate(1985, 5, 15);
        // Submitting starts MainActivity at once while the update is sent in the background, so
        // the test polls the server until the new sex value appears.
        intro.findViewById(R.id.btnIntroDone).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> {
            try {
                // The info request runs synchronously on the test thread, and its checked
                // exceptions are rethrown unchecked because BooleanSupplier cannot throw them.
                return "M".equals(AppContext.getInstance().getApi(context).user().info().execute().body().optString("sex"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        info = AppContext.getInstance().getApi(context).user().info().execute().body();
        // The non-numeric weight text leaves lastWeight absent from the server's user info.
        assertFalse(info.has("lastWeight"));
        // The stored birth date must equal local midnight of the picked day in the default time
        // zone, as GregorianCalendar builds it.
        assertEquals(new GregorianCalendar(1985, 5, 15).getTimeInMillis(), info.getLong("birthDate"));
    }
}
