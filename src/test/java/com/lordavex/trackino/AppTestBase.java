package com.lordavex.trackino;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Context;

import com.lordavex.trackino.apistub.ApiStubServer;
import com.lordavex.trackino.constant.Constants;
import com.lordavex.trackino.model.application.AppContext;
import com.lordavex.trackino.service.UserService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: a fresh API stand-in on localhost:18080 and a fresh AppContext for
 * each test, and waiting on the main looper for the API callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        resetAppContext();
        server = new ApiStubServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        resetAppContext();
    }

    /**
     * The AppContext singleton outlives a test in the same JVM: forget it.
     */
    private static void resetAppContext() throws Exception {
        Field field = AppContext.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Registers an account through the app's API client, logs it in (its session cookie is kept
     * by the app's cookie jar) and keeps its user info in AppContext, as the login screen does.
     */
    public static JSONObject signIn(String email, String fullName, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserService users = AppContext.getInstance().getApi(context).user();
        users.register(Constants.APP_KEY, email, fullName, password, "UTC").execute();
        users.login(email, password, true).execute();
        JSONObject info = users.info().execute().body();
        AppContext.getInstance().setUserInfo(context, info);
        return info;
    }

    /**
     * Logs the current account out on the server and forgets its user info, leaving a visitor
     * whose account exists.
     */
    public static void signOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().getApi(context).user().logout().execute();
        AppContext.getInstance().setUserInfo(context, null);
    }

    /**
     * Runs the main looper until the condition holds (API callbacks arrive on it), 15 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Runs the main looper for a while, until pending network answers had time to arrive.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The texts that the shown views of a tree display (hints of empty fields too).
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0 && view instanceof EditText && textView.getHint() != null) {
                text = "[" + textView.getHint() + "]";
            }
            if (text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
