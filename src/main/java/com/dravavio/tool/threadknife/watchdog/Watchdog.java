/*
 * Declares an empty watchdog class with no fields, constructors or methods.
 */
package com.dravavio.tool.threadknife.watchdog;

public class Watchdog {

}
