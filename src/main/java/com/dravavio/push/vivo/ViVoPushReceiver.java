/*
 * Inherits all handling from the vivo SDK's push message receiver and adds nothing of its own.
 */
package com.dravavio.push.vivo;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class ViVoPushReceiver extends OpenClientPushMessageReceiver {

}
