// Stand-in for AppsFlyer's License Verification add-on (com.appsflyer:lvl), which the registry does not serve.
// The AppsFlyer SDK links against it (only the members below); on a JVM its classes must exist for the SDK to load.
// There is no Play licensing service here, so every check reports a failure, as on a phone without one.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licensing service"));
    }
}
