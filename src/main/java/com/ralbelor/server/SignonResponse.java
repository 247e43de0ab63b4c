/*
 * Wraps a SingleSignon HTTP answer: the base constructor keeps the status code, and the subclasses
 * that expect a JSON object, UserDetailsResponse and FbServiceResponse, read their fields through
 * parseBody. The other subclasses only carry the code. In the parsing subclasses a field left null
 * means a non-2xx status, an empty body or a missing key, so callers check getResponseCode or the
 * field.
 */
package com.ralbelor.server;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of a SingleSignon call: its HTTP status code and, for the calls
 * answering with a JSON object, the fields the app reads from it.
 */
public abstract class SignonResponse {

    private final int mResponseCode;

    protected SignonResponse(HttpProvider.HttpRequestResponse response) {
        mResponseCode = response.responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** The JSON object of a successful (2xx) answer, or null when it failed or has no body. */
    protected JSONObject parseBody(HttpProvider.HttpRequestResponse response) throws IOException, JSONException {
        // The range check comes first, so a failed answer's body is never read; e.g. 404 gives
        // null while 204 goes on to the body check.
        if (mResponseCode < 200 || mResponseCode >= 300) return null;
        String body = response.getResultAsString();
        // A blank body, as with 204, gives null instead of a JSONException; a malformed non-blank
        // body still throws out of the subclass constructor.
        if (body == null || body.trim().length() == 0) return null;
        return new JSONObject(body);
    }

    public static class RegistrationResponse extends SignonResponse {
        public RegistrationResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }

    public static class UserDetailsResponse extends SignonResponse {
        public String sessionId;
        public String userId;
        public String email;

        public UserDetailsResponse(HttpProvider.HttpRequestResponse response) throws IOException, JSONException {
            super(response);
            // Relies on the status code the super constructor has just stored.
            JSONObject json = parseBody(response);
            if (json != null) {
                // A missing key leaves the field null rather than empty.
                sessionId = json.optString("session_id", null);
                userId = json.optString("user_id", null);
                email = json.optString("email", null);
            }
        }
    }

    public static class ServiceResponse extends SignonResponse {
        public ServiceResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }

    public static class SecurityQuestionsResponse extends SignonResponse {
        public SecurityQuestionsResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }

    public static class UserRecommendationsResponse extends SignonResponse {
        public UserRecommendationsResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }

    public static class NoContentResponse extends SignonResponse {
        public NoContentResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }

    public static class FbServiceResponse extends SignonResponse {
        public String userId;

        public FbServiceResponse(HttpProvider.HttpRequestResponse response) throws IOException, JSONException {
            super(response);
            JSONObject json = parseBody(response);
            if (json != null) {
                userId = json.optString("user_id", null);
            }
        }
    }

    public static class FbFriendsResponse extends SignonResponse {
        public FbFriendsResponse(HttpProvider.HttpRequestResponse response) {
            super(response);
        }
    }
}
