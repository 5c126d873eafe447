/*
 * Marker interface with no members.
 */
package com.dravavio.tool.utils.http;

public interface HttpTag {
}
