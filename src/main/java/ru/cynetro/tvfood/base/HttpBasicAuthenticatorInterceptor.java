/*
 * Adds a Basic Authorization header to every outgoing request and otherwise passes the request
 * through unchanged.
 */
package ru.cynetro.tvfood.base;

import org.springframework.http.HttpBasicAuthentication;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

import java.io.IOException;

/**
 * Puts the HTTP Basic credentials of the API on every request of FoodRestClient.
 */
public class HttpBasicAuthenticatorInterceptor implements ClientHttpRequestInterceptor {

    /**
     * Fixed credentials, the same for every install of the app.
     */
    public static final String USER = "tvfood";
    public static final String PASSWORD = "tvfood";

    @Override
    public ClientHttpResponse intercept(HttpRequest request, byte[] body, ClientHttpRequestExecution execution) throws IOException {
        // setAuthorization replaces any Authorization header already on the request.
        request.getHeaders().setAuthorization(new HttpBasicAuthentication(USER, PASSWORD));
        // The body is forwarded as given, and the response comes back unaltered.
        return execution.execute(request, body);
    }
}
