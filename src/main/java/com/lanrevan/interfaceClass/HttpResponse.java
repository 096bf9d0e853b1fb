/*
 * The status code and decoded body of one finished HTTP call.
 */
package com.lanrevan.interfaceClass;

public interface HttpResponse {
    int getStatusCode();

    String getBody();
}
