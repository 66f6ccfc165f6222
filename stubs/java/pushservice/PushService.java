/*
 * Stand-in for a push notification service, which cannot be had here (no push library is used by the app): it
 * hands out this installation's push token, made once at random and kept in the app's private preferences.
 * It delivers no messages.
 */
package pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PushService {

    private PushService() {
    }

    public static synchronized String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
