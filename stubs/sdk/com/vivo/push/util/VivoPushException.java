/*
 * Stand-in for the vivo push SDK (com.vivo.push.util): the exception PushClient.initialize declares.
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
