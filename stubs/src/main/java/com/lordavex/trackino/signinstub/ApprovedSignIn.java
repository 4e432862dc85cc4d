// Stand-in support for the Facebook and Twitter sign-in stand-ins: hands an approved sign-in to the activity that asked for it.
package com.lordavex.trackino.signinstub;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ApprovedSignIn {
    private ApprovedSignIn() {
    }

    /** Calls the activity's onActivityResult (protected, hence by reflection) with RESULT_OK and the data. */
    public static void deliver(Activity activity, int requestCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, Activity.RESULT_OK, data);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
