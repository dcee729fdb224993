/*
 * Executes one OkHttp Request and returns its Response, or throws IOException.
 */
package net.eltaria;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpExecutor {
    Response execute(Request request) throws IOException;
}
