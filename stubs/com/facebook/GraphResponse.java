// Stand-in for Facebook's Graph API response.
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {

    private final FacebookException error;
    private final HttpURLConnection connection;

    GraphResponse(FacebookException error, HttpURLConnection connection) {
        this.error = error;
        this.connection = connection;
    }

    /**
     * Facebook's own GraphResponse.getError returns a FacebookRequestError instead.
     */
    public FacebookException getError() {
        return error;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
