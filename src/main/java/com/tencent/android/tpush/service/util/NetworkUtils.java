/*
 * Answers whether a network is available by passing the context straight to Telephony.
 */
package com.tencent.android.tpush.service.util;

import android.content.Context;

import com.tencent.app.utils.Telephony;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return Telephony.isNetworkAvailable(context);
    }
}
