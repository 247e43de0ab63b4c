/*
 * Exposes the app's remote calls as static methods, in two groups: search requests and sign-on
 * requests. Each search method builds the matching SearchParams subclass and hands it to search.
 * search has HttpProvider perform the request, passes a status-200 JSON body to JsonHandler, and
 * wraps the parsed list, reported total and start position in a ResultSet. Each sign-on method
 * passes a request type, an optional form and up to two strings to doSignonAction, which sends the
 * form as an XML body, and wraps the reply in the matching SignonResponse class.
 * searchForCategoryFast bypasses both paths and reads plain text lines instead.
 */
package com.ralbelor.server;

import android.content.Context;
import android.text.TextUtils;

import com.ralbelor.R;
import com.ralbelor.base.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServerApi {

    /**
     * Base for search requests; SearchParams.createBaseUrl returns it.
     */
    public static final String SEARCH_SERVER = "http://api.localsearch.example/api2/";
    public static final String SIGNON_SERVER = "https://sso.localsearch.example/imsso/";

    public static final boolean DEBUG = true;

    /**
     * Sent as the id parameter of every search request by the SearchParams constructor.
     */
    public static final String SEARCH_ID = "android";

    public static final String LOG_TAG = ServerApi.class.getSimpleName();

    public static final boolean TEST_MODE = false;

    /**
     * Name search, not category, from the first result; it delegates to the four-argument
     * overload.
     */
    public static ResultSet<BusinessResult> searchForBusiness(Context context, String searchString, String location) throws IOException, JSONException {
        return searchForBusiness(context, searchString, location, SearchParams.DEFAULT_START_POSITION);
    }

    /**
     * Looks up one listing by id. It returns BusinessResult items, just like a name search.
     */
    public static ResultSet<BusinessResult> getBusinessById(Context context, String listingId) throws IOException, JSONException {
        return search(BusinessResult.class, new SearchParams.BusinessSearchByIdParams(context, listingId));
    }

    /**
     * isCategory is false here, so the request sends listingType=N.
     */
    public static ResultSet<BusinessResult> searchForBusiness(Context context, String searchString, String location, int start) throws IOException, JSONException {
        return search(BusinessResult.class, new SearchParams.BusinessSearchParams(context, searchString, location, false, start));
    }

    /**
     * Same as the name search above plus hid; headingId must not be null.
     */
    public static ResultSet<BusinessResult> searchForBusiness(Context context, String searchString, String location, String headingId, int start) throws IOException, JSONException {
        return search(BusinessResult.class, new SearchParams.BusinessSearchParams(context, searchString, location, false, headingId, start));
    }

    /**
     * Reuses BusinessSearchParams with isCategory true, so listingType and the stored searchType
     * are both C.
     */
    public static ResultSet<BusinessResult> searchForBusinessByCategory(Context context, String category, String location, int start) throws IOException, JSONException {
        return search(BusinessResult.class, new SearchParams.BusinessSearchParams(context, category, location, true, start));
    }

    /**
     * First name may be null. Last name and location may not, or the params constructor throws
     * IllegalArgumentException.
     */
    public static ResultSet<PeopleResult> searchForPeople(Context context, String firstName, String lastName, String location) throws IOException, JSONException {
        return searchForPeople(context, firstName, lastName, location, SearchParams.DEFAULT_START_POSITION);
    }

    public static ResultSet<PeopleResult> searchForPeople(Context context, String firstName, String lastName, String location, int start) throws IOException, JSONException {
        return search(PeopleResult.class, new SearchParams.PeopleSearchParams(context, firstName, lastName, location, start));
    }

    /**
     * A null phone number throws IllegalArgumentException from the params constructor.
     */
    public static ResultSet<ReverseLookupResult> searchReverseLookup(Context context, String phoneNumber) throws IOException, JSONException {
        return search(ReverseLookupResult.class, new SearchParams.ReverseLookupSearchParams(context, phoneNumber));
    }

    public static ResultSet<CategoryResult> searchForCategory(Context context, String category) throws IOException, JSONException {
        return search(CategoryResult.class, new SearchParams.CategorySearchParams(context, category));
    }

    /**
     * A null state throws; a null city sends no city parameter and is matched locally with an
     * is-null condition.
     */
    public static ResultSet<TrafficCamResult> searchForTrafficCam(Context context, String state, String city) throws IOException, JSONException {
        return search(TrafficCamResult.class, new SearchParams.TrafficCamSearchParams(context, state, city));
    }

    /**
     * Shared path for every JSON search. count is the total reported by the handler, not the size
     * of resultList. For example, a page of 10 results out of 250 yields a ResultSet with count
     * 250 and the start position taken from params.
     */
    private static <T extends SearchResult> ResultSet<T> search(Class<T> clazz, SearchParams params) throws IOException, JSONException {

        JsonHandler handler = doSearchAndGetHandler(params);
        List<T> resultList = handler.getResults(clazz);

        int count = handler.totalCount;
        int startPos = params.getStartPosition();
        ResultSet<T> resultSet = new ResultSet<T>(params, resultList, count, startPos);
        return resultSet;
    }

    /**
     * Waits for the search action's get to return, then accepts the body only when it is non-null
     * and non-empty and the status is 200. A 500 with a body, or a 200 with an empty body, both
     * end in an IOException whose message carries the body, code and response message.
     */
    private static JsonHandler doSearchAndGetHandler(SearchParams params) throws IOException, JSONException {

        HttpProvider.HttpSearchAction searchAction = HttpProvider.makeHttpSearchAction(params);
        HttpProvider.HttpRequestResponse requestResult = searchAction.get();

        String jsonStr = requestResult.getResultAsString();
        if (jsonStr != null && !jsonStr.isEmpty() && requestResult.responseCode == 200) {
            JsonHandler handler = new JsonHandler(jsonStr);
            // parseArray runs before the handler is returned, so search can read results and
            // totalCount straight away.
            handler.parseArray();
            return handler;
        } else {
            throw new IOException(String.format("result=%s, responseCode=%d, responseMessage=%s",
                    jsonStr, requestResult.responseCode, requestResult.responseMessage));
        }
    }

    /**
     * Sends the form only, with no identifier and no session token.
     */
    public static SignonResponse.RegistrationResponse registerUser(Context context, SignonForm.UserRegistrationForm form)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.Registration, form, null, null);
        return new SignonResponse.RegistrationResponse(requestResponse);
    }

    public static SignonResponse.UserDetailsResponse login(Context context, SignonForm.LoginForm form)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context, SingleSignonRequestType.Login,
                form, null, null);
        return new SignonResponse.UserDetailsResponse(requestResponse);
    }

    /**
     * No body is sent; the identifier alone selects the user.
     */
    public static SignonResponse.UserDetailsResponse getUserDetailsByEmailOrId(Context context,
                                                                               String emailOrId) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.GetUserDetails, null, emailOrId, null);
        return new SignonResponse.UserDetailsResponse(requestResponse);
    }

    /**
     * Sends both the form and the email, and reads the reply as a generic ServiceResponse.
     */
    public static SignonResponse.ServiceResponse updateUserDetailsByEmail(Context context, String email,
                                                                          SignonForm.UpdateUserForm form) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.UpdateUserDetails, form, email, null);
        return new SignonResponse.ServiceResponse(requestResponse);
    }

    /**
     * The only sign-on call that passes no form and no strings at all.
     */
    public static SignonResponse.SecurityQuestionsResponse getSecurityQuestions(Context context)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.GetSecurityQuestions, null, null, null);
        return new SignonResponse.SecurityQuestionsResponse(requestResponse);
    }

    public static SignonResponse.ServiceResponse changeUserPassword(Context context, String email,
                                                                    SignonForm.ChangePasswordForm form) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.ChangeUserPassword, form, email, null);
        return new SignonResponse.ServiceResponse(requestResponse);
    }

    public static SignonResponse.ServiceResponse resetUserPassword(Context context, String email)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.ResetUserPassword, null, email, null);
        return new SignonResponse.ServiceResponse(requestResponse);
    }

    public static SignonResponse.UserRecommendationsResponse getUserRecommendations(Context context,
                                                                                    String emailOrId) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.GetUserRecommendations, null, emailOrId, null);
        return new SignonResponse.UserRecommendationsResponse(requestResponse);
    }

    public static SignonResponse.ServiceResponse resendEmailConfirmation(Context context, String email)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.ResendEmailConfirmation, null, email, null);
        return new SignonResponse.ServiceResponse(requestResponse);
    }

    public static SignonResponse.NoContentResponse updateUserEmail(Context context, SignonForm.UpdateEmailForm form,
                                                                   String email) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.UpdateUserEmail, form, email, null);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    /**
     * The session id travels in the emailOrId slot of doSignonAction, not as its session token.
     * The same holds for validateSession and terminateSession.
     */
    public static SignonResponse.NoContentResponse keepSessionAlive(Context context, String sessionId)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.KeepSessionAlive, null, sessionId, null);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    public static SignonResponse.NoContentResponse validateSession(Context context, String sessionId)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.ValidateSession, null, sessionId, null);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    public static SignonResponse.NoContentResponse terminateSession(Context context, String sessionId)
            throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.TerminateSession, null, sessionId, null);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    public static SignonResponse.FbServiceResponse importFacebookUser(Context context,
                                                                      SignonForm.ImportFacebookUserForm form) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.ImportFbUser, form, null, null);
        return new SignonResponse.FbServiceResponse(requestResponse);
    }

    /**
     * The facebookId goes in the identifier slot and the session id as the token.
     * postRecommendation is the only other call here that passes a token.
     */
    public static SignonResponse.FbFriendsResponse getFacebookUserFriends(Context context, String facebookId,
                                                                          String sessionId) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.GetFbUserFriends, null, facebookId, sessionId);
        return new SignonResponse.FbFriendsResponse(requestResponse);
    }

    /**
     * The listing id travels as the identifier and the session id as the token, with the form as
     * body.
     */
    public static SignonResponse.NoContentResponse postRecommendation(Context context,
                                                                      SignonForm.RecommendationForm form, String listingId, String sessionId) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.PostRecommendation, form, listingId, sessionId);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    public static SignonResponse.NoContentResponse postToWall(Context context,
                                                              SignonForm.FacebookWallPostForm form, String userIdOrEmail) throws IOException, JSONException {
        HttpProvider.HttpRequestResponse requestResponse = doSignonAction(context,
                SingleSignonRequestType.FbWallPost, form, userIdOrEmail, null);
        return new SignonResponse.NoContentResponse(requestResponse);
    }

    /**
     * Builds an HttpSignonAction from the type and the two optional strings, which are passed on
     * even when null. It attaches the form's XML body only when a form is given, then executes the
     * action. The response is returned without a status check here; each SignonResponse
     * constructor receives it as is.
     */
    private static HttpProvider.HttpRequestResponse doSignonAction(Context context, SingleSignonRequestType type,
                                                                   SignonForm form, String emailOrId, String sessionToken)
            throws IOException, JSONException {
        HttpProvider.HttpSignonAction action = new HttpProvider.HttpSignonAction(context, type,
                emailOrId, sessionToken);
        if (form != null) {
            action.setMessageBody(form.createXmlRequest());
        }
        HttpProvider.HttpRequestResponse requestResult = action.execute();
        return requestResult;
    }

    /**
     * The format slots are impId, keyword and lang, in that order. Only the keyword is URL-encoded
     * before formatting.
     */
    private static final String FAST_CATEGORY_SEARCH_URL = "http://api.localsearch.example/servlet/keywordfinder?impId=%s&q=%s&lang=%s";
    /**
     * query the keyword finder for categories matching the specified string
     *
     * @param context
     * @param keyword
     * @return the categories returned for the keyword, one per non-empty line of the response
     * @throws IOException
     */
    public static ResultSet<CategoryResult> searchForCategoryFast(Context context, String keyword) throws IOException {
        // Opens the connection with URL.openStream rather than HttpProvider, so the search path's
        // response-code and empty-body checks do not run here.
        URL url = new URL(String.format(FAST_CATEGORY_SEARCH_URL, context.getString(R.string.imp_id),
                URLEncoder.encode(keyword), context.getString(R.string.param_lang)));
        InputStream resultIs = url.openStream();
        String dataString;
        // The stream is closed in finally, so a failure while reading still releases it.
        try {
            dataString = StringUtils.is2s(resultIs);
        } finally {
            resultIs.close();
        }
        // Each line is one category name. Blank lines are skipped, so a response of "a", a blank
        // line and "b" gives two results.
        String[] cats = dataString.split("\\n");
        List<CategoryResult> resultList = new ArrayList<CategoryResult>();
        for (String cat : cats) {
            if (TextUtils.isEmpty(cat)) continue;
            CategoryResult c = new CategoryResult();
            c.categoryName = cat;
            resultList.add(c);
        }
        // A CategorySearchParams is built only so the ResultSet has params; a null keyword would
        // throw there. The count is the number of kept lines, and the start is fixed at
        // DEFAULT_START_POSITION.
        SearchParams params = new SearchParams.CategorySearchParams(context, keyword);
        ResultSet<CategoryResult> rs = new ResultSet<CategoryResult>(params, resultList, resultList.size(), SearchParams.DEFAULT_START_POSITION);
        return rs;
    }
}
