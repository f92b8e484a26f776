// Stands in for the push-messaging registration token the app would get from a hosted push
// service (Google Play services / Firebase are not served to this build). It gives each install
// one random token, created on first use and kept in the app's SharedPreferences, so the login
// requests still carry a stable per-install token.
package in.velletec.app.mclientpro.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushTokenService {

    private static final String PREFS_NAME = "MClientProPushToken";
    private static final String KEY_TOKEN = "token";

    private PushTokenService() {
    }

    /**
     * Returns this install's token: a random UUID string created and saved on the first call, and
     * the same string on every later call (until the app's data is cleared). Safe to call from any
     * thread; it may write to disk on the first call.
     */
    public static synchronized String getToken(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = (app != null ? app : context)
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null || token.isEmpty()) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
