/*
 * Declares one method that produces an HttpResponse for an HttpTag and may throw IOException.
 */
package com.dravavio.tool.utils.http;

import java.io.IOException;

public interface Interceptor {
    HttpResponse intercept(HttpTag tag) throws IOException;
}
