package com.tencent.android.tpush.service.util;

import android.content.Context;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkTypeHelper.getNetworkType(context) != 0;
    }
}
