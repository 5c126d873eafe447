/*
 * Empty constant holder whose private constructor stops anyone creating instances.
 */
package com.dravavio.define;

public final class Constants
{
    private Constants()
    {
    }
}
