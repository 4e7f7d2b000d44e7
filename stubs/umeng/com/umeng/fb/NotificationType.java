/*
 * Stand-in for the Umeng feedback SDK's notification styles (the real SDK can't be had here).
 */
package com.umeng.fb;

public enum NotificationType {
    NotificationBar
}
