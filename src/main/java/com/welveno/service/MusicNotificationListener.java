package com.welveno.service;

import android.service.notification.NotificationListenerService;

/**
 * This package's notification listener. Its access lets the panel read the active media sessions.
 */
public class MusicNotificationListener extends NotificationListenerService {
}
