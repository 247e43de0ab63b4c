package com.ralbelor.server;

import static com.ralbelor.server.HttpProvider.HttpAction.DELETE;
import static com.ralbelor.server.HttpProvider.HttpAction.GET;
import static com.ralbelor.server.HttpProvider.HttpAction.POST;
import static com.ralbelor.server.HttpProvider.HttpAction.PUT;

/**
 * The SingleSignon API calls: HTTP method and path under the imsso/ root. Every path
 * ends in "?" as the apikey (and session_id) parameters follow.
 * Identifier: email or user id (GetUserDetails, GetUserRecommendations), email (UpdateUserDetails,
 * ChangeUserPassword, ResetUserPassword, ResendEmailConfirmation, UpdateUserEmail), session id (KeepSessionAlive,
 * ValidateSession, TerminateSession), facebook id (GetFbUserFriends), listing id (PostRecommendation),
 * user id (FbWallPost), none for the others.
 */
public enum SingleSignonRequestType {
    Registration(POST, "users?"),
    Login(POST, "sessions?"),
    GetUserDetails(GET, "users/%s/details?"),
    UpdateUserDetails(PUT, "users/%s/details?"),
    GetSecurityQuestions(GET, "security_questions?"),
    ChangeUserPassword(PUT, "users/%s/password?"),
    ResetUserPassword(POST, "users/%s/password_reset?"),
    GetUserRecommendations(GET, "users/%s/recommendations?"),
    ResendEmailConfirmation(POST, "users/%s/email_confirmation?"),
    UpdateUserEmail(PUT, "users/%s/email?"),
    KeepSessionAlive(PUT, "sessions/%s?"),
    ValidateSession(GET, "sessions/%s?"),
    TerminateSession(DELETE, "sessions/%s?"),
    ImportFbUser(POST, "facebook_users?"),
    GetFbUserFriends(GET, "facebook_users/%s/friends?"),
    PostRecommendation(POST, "listings/%s/recommendations?"),
    FbWallPost(POST, "users/%s/wall_posts?");

    /**
     * The verb is public for the caller that sends the request. The path is reached only through
     * createUrl.
     */
    public final HttpProvider.HttpAction.HttpMethod method;
    private final String mPath;

    SingleSignonRequestType(HttpProvider.HttpAction.HttpMethod method, String path) {
        this.method = method;
        mPath = path;
    }

    /**
     * Fills the single %s with the identifier as given, without URL encoding. For example,
     * ValidateSession with "abc" gives "sessions/abc?". Paths without %s ignore the argument.
     */
    public String createUrl(String identifier) {
        return String.format(mPath, identifier);
    }
}
