// Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager): routes activity
// results to the handlers LoginManager and ShareDialog registered under their request codes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** A result handler registered under a request code. */
    interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    class Impl implements CallbackManager {
        private final Map<Integer, Handler> mHandlers = new HashMap<>();

        public void register(int requestCode, Handler handler) {
            mHandlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Handler handler = mHandlers.get(requestCode);
            if (handler == null) {
                return false;
            }
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
