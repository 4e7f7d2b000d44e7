/*
 * Stand-in for the Umeng feedback SDK's service (the real SDK can't be had here). It receives no
 * replies: the request for reply notifications is only written to the log.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i("UMFeedbackService", "reply notifications as " + type + " for " + context.getPackageName());
    }
}
