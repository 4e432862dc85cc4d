// Stand-in for the Facebook SDK (sign-in is not rebuilt here): hands the log-in result, which the app forwards from onActivityResult, to the callback registered on it.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    /** Returns true when a callback registered for this request code took the result. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Handles one request code's results. */
    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** The manager Factory makes; LoginManager registers its handler here. */
    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> handlers = new HashMap<>();

        public void registerCallback(int requestCode, ResultHandler handler) {
            handlers.put(requestCode, handler);
        }

        public void unregisterCallback(int requestCode) {
            handlers.remove(requestCode);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = handlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
