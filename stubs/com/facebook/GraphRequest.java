// Stand-in for Facebook's Graph API (Facebook's servers are not rebuilt): the "me" request
// answers the token's user on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Answers from the token's own id and name on the main looper, with no network request; the
     * real Graph API request fetches these from Facebook's server.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    JSONObject me = new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.name);
                    HttpURLConnection connection = new HttpURLConnection(new URL("https://graph.facebook.com/me")) {
                        @Override
                        public int getResponseCode() {
                            return HTTP_OK;
                        }

                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                    callback.onCompleted(me, new GraphResponse(null, connection));
                } catch (JSONException | IOException e) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException(e.getMessage()), null));
                }
            }
        });
    }
}
