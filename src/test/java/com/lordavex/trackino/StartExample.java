package com.lordavex.trackino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start example (README): starts the API stand-in, launches the manifest's launcher activity
 * under Robolectric as a new user would, and prints the texts of each screen shown. Not a test
 * (surefire's default includes skip this name): run it with README's start command.
 */
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(Class.forName(launch.getComponent().getClassName()), launch);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next != null) {
            // The first start of a version shows the changelog first; closing it returns here.
            ActivityController<?> shown = controller(Class.forName(next.intent.getComponent().getClassName()), next.intent);
            print(shown.get());
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
            settle();
            print(activity);
        }
    }

    private Activity show(Class<?> type, Intent intent) {
        Activity activity = controller(type, intent).get();
        print(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<?> controller(Class<?> type, Intent intent) {
        ActivityController<?> controller = Robolectric.buildActivity((Class<Activity>) type, intent).setup();
        settle();
        return controller;
    }

    private static void print(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : texts) {
            System.out.println(text);
        }
    }
}
