package com.ralbelor.server;

import android.content.Context;
import android.util.Log;

import com.ralbelor.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * An HttpProvider is a provider of HttpAction objects.
 * 
 * Provides minimal functionality for wrapping implementations
 * of the {@link HttpClient} interface.  It is responsible
 * for building valid server requests to the search API.
 * <p>
 * Also implements functionality to call SingleSignon
 * API functions.
 * 
 */
public class HttpProvider {

    /**
     * Create a new HTTP search action.
     * @param searchParams The {@link SearchParams} to send to the server.
     */
    public static HttpSearchAction makeHttpSearchAction(SearchParams searchParams) {

        // The action shares searchParams.paramList; see HttpSearchAction.
        return new HttpSearchAction(searchParams);
    }

    /**
     * Interface for calling SingleSignon API calls.
     *
     */
    public static class HttpSignonAction extends HttpAction {

        /**
         * Decides both the HTTP method used by execute() and the URL path.
         */
        private final SingleSignonRequestType mRequestType;
        private final String mUrlIdentifier;

        public HttpSignonAction(Context context, SingleSignonRequestType requestType,
                                String urlIdentifier) {
            this(context, requestType, urlIdentifier, null);
        }

        public HttpSignonAction(Context context, SingleSignonRequestType requestType,
                                String urlIdentifier, String sessionId) {
            mRequestType = requestType;

            // A URL template ending in "?" takes query parameters, and only then are apikey and,
            // if given, session_id added. mParams is already set up by HttpAction before this body
            // runs.
            if(requestType.createUrl("").endsWith("?")) {
                final String API_KEY = context.getString(R.string.sso_api_key);
                mParams.add(new BasicNameValuePair("apikey", API_KEY));
                if (sessionId != null) {
                    mParams.add(new BasicNameValuePair("session_id", sessionId));
                }
            }
            // A null identifier is stored as "".
            mUrlIdentifier = urlIdentifier == null ? "" : urlIdentifier;
        }

        public HttpRequestResponse execute() throws IOException {
            HttpRequestResponse result;
            // Dispatches on the request type's method; put() and post() send mMessage as the body.
            switch (mRequestType.method) {
                case GET:
                    result = get();
                    break;
                case PUT:
                    result = put();
                    break;
                case POST:
                    result = post();
                    break;
                case DELETE:
                    result = delete();
                    break;
                default:
                    throw new UnsupportedOperationException("Invalid HTTP method");
            }
            return result;
        }

        @Override
        protected HttpRequestResponse doRequest(HttpUriRequest request) throws IOException {
            // For ImportFbUser the redirect response itself is returned instead of being followed.
            if (mRequestType == SingleSignonRequestType.ImportFbUser) {
                stopRedirecting(request);
            }
            return super.doRequest(request);
        }

        private void stopRedirecting(HttpUriRequest request) {
            // Replaces any params already set on the request, not only the redirect flag.
            HttpParams httpParams = new BasicHttpParams();
            HttpClientParams.setRedirecting(httpParams, false);
            request.setParams(httpParams);
        }

        /**
         * Sent only with PUT and POST, as application/xml.
         */
        public void setMessageBody(String message) {
            mMessage = message;
        }

        @Override protected String baseUrl() {
            // Always HTTPS; the request type supplies the rest of the path, including any trailing
            // "?".
            return "https://sso.searchservice.example/imsso/"
                    + mRequestType.createUrl(mUrlIdentifier);
        }
    }

    /**
     * Interface for calling API calls.
     *
     */
    public static class HttpSearchAction extends HttpAction {
        private final SearchType mSearchType;
        private final String apiHostname;
        /**
         * Initializes this action with all URL setup items.
         * @param params The {@link SearchParams} to send to the server.
         */
        public HttpSearchAction(SearchParams params) {
            mSearchType = params.getSearchType();
            // Same list object as params.paramList, so later changes to that list change this
            // request's URL.
            mParams = params.paramList;
            apiHostname = params.getApiHostname();
        }

        @Override protected String baseUrl() {
            String baseUrl;
            if (apiHostname != null && apiHostname.length() > 0) {
                String urlSuffix;
                switch ( mSearchType ) {
                    case BusinessSearch:
                        urlSuffix = "/api/business_search.json?";
                        break;
                    case PeopleSearch:
                        urlSuffix = "/api/people_search.json?";
                        break;
                    case ReverseLookup:
                        urlSuffix = "/api/phone_search.json?";
                        break;
                    case CategorySearch:
                        urlSuffix = "/search_suggest.json?";
                        break;
                    default:
                        // Other types ignore apiHostname and use the default host.
                        return "http://api.searchservice.example/api2/" + mSearchType.urlComponent;
                }
                baseUrl = "http://" + apiHostname + urlSuffix;
            } else {
                // A null or empty hostname selects the default host.
                baseUrl = "http://api.searchservice.example/api2/" + mSearchType.urlComponent;
            }

            return baseUrl;
        }
    }

    /**
     * Responsible for creating HTTP requests from the various
     * HTTP method types, and abstracts URL String assembly.
     *
     */
    public abstract static class HttpAction {
        public static final HttpMethod GET = HttpMethod.GET;
        public static final HttpMethod PUT = HttpMethod.PUT;
        public static final HttpMethod POST = HttpMethod.POST;
        public static final HttpMethod DELETE = HttpMethod.DELETE;

        private final HttpClient mClient = new DefaultHttpClient();
        /**
         * Subclasses fill this; each pair becomes name=value in the URL query.
         */
        protected List<NameValuePair> mParams = new ArrayList<NameValuePair>();
        /**
         * Empty by default, so PUT and POST send an empty body unless a subclass sets it.
         */
        protected String mMessage = "";

        protected HttpAction() {
        }

        public HttpRequestResponse get() throws IOException {
            final HttpGet get = new HttpGet(createUrl());
            return doRequest(get);
        }

        public HttpRequestResponse put() throws IOException {
            final HttpPut put = new HttpPut(createUrl());
            return doRequest(put);
        }

        public HttpRequestResponse post() throws IOException {
            final HttpPost post = new HttpPost(createUrl());
            return doRequest(post);
        }

        public HttpRequestResponse delete() throws IOException {
            final HttpDelete delete = new HttpDelete(createUrl());
            return doRequest(delete);
        }

        protected HttpRequestResponse doRequest(final HttpUriRequest request)
                throws IOException {
            // Sent under the header name "HTTP_ACCEPT_LANGUAGE" in Java locale form, e.g. "en_US",
            // not as the standard Accept-Language.
            request.setHeader("HTTP_ACCEPT_LANGUAGE", Locale.getDefault().toString());
            // baseUrl() must yield an absolute URL; getHost() returns null otherwise.
            String host = request.getURI().getHost();
            // Hosts containing "drxlive" get a vendor media type instead of plain JSON.
            if (host.contains("drxlive")) {
            	request.addHeader("ACCEPT", "application/vnd.localsearch.v0");
            } else {
            	request.addHeader("ACCEPT", "application/json");
            }
            
            // Only PUT and POST enclose an entity here; GET and DELETE send no body.
            if (request instanceof HttpEntityEnclosingRequest) {
            	HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
            	StringEntity se = new StringEntity(mMessage);
            	se.setContentType("application/xml");
                entityRequest.setEntity(se);                
            }
            
            // Blocking network call, so callers must run it off the main thread.
            HttpResponse response = mClient.execute(request);
            return new HttpRequestResponse(response);
        }

        public enum HttpMethod {
            GET,
            PUT,
            POST,
            DELETE
        };

        /**
         * Create a valid URL string to be passed to the HTTP server.
         *
         * This method calls {@link HttpAction#baseUrl()} to assemble
         * the final URL which is sent to the server.
         *
         * @return The generated URL String.
         */
        private String createUrl() {
            // Parameters are appended straight after the base URL, which must end with "?" for the
            // first one to start a valid query.
            String url = baseUrl();
            url = addParamsToUrl(url);
            return url;
        }

        /**
         * Adds the parameters from this object's parameter
         * list to the given URL string.
         *
         * This method is used in the creation of the final
         * URL, after URL detenting information (url, HTTP
         * method, etc) has been added to the string.
         *
         * @param baseUrl The URL detailing the parameters
         *                will be appended.
         * @return The URL, with the parameters appended at
         *                the end of the URL.
         */
        private String addParamsToUrl(String baseUrl) {
            String url = baseUrl;
            boolean firstIteration = true;
            // Names and values are appended unencoded, so they must already be URL-safe. A base
            // ending in "json?" with a=1 and b=2 gives "json?a=1&b=2".
            for (NameValuePair param : mParams) {
                if (firstIteration) {
                    firstIteration = false;
                    url += param.getName() + "=" + param.getValue();
                }
                else {
                    url += "&" + param.getName() + "=" + param.getValue();
                }
            }

            // Logs only the base URL; parameters such as apikey are not logged.
            Log.d(ServerApi.LOG_TAG, baseUrl);
            return url;
        }

        /**
         * Define the URL base to be used.
         *
         * Used internally to build URL Strings passed
         * to a server.  The URL returned should include
         * the entire path to the server endpoint to
         * be addressed.
         *
         * @return The base URL String.
         */
        protected abstract String baseUrl();
    }

    /**
     * Uses the <i>org.apache</i> implementation of the {@link HttpResponse}
     * to communicate with the server.
     *
     */
    public static class HttpRequestResponse {
        /**
         * Read from the status line at construction; the body is read only on demand.
         */
        public final int responseCode;
        public final String responseMessage;
        private final HttpResponse mResponse;
        private String mResult;

        public HttpRequestResponse(HttpResponse response) throws IOException {
            mResponse = response;
            responseCode = response.getStatusLine().getStatusCode();
            responseMessage = response.getStatusLine().getReasonPhrase();
        }

        /**
         * The first call consumes the entity stream and caches the text, and later calls return
         * the cache. Returns null when there is no entity.
         */
        public String getResultAsString() throws IOException {
            if (mResult == null) {
                mResult = getResult(mResponse);
            }
            return mResult;
        }

        public InputStream getResultAsInputStream() throws IOException {
            // Returns the live entity stream until getResultAsString has cached the text. After
            // that it returns the cached text re-encoded with the platform default charset.
            // Returns null without an entity.
            InputStream inputStream = null;
            if (mResult == null) {
                HttpEntity entity = mResponse.getEntity();
                if (entity != null) {
                    inputStream = entity.getContent();
                }
            }
            else {
                inputStream = new ByteArrayInputStream(mResult.getBytes());
            }
            return inputStream;
        }

        private String getResult(HttpResponse response) throws IOException {
            HttpEntity entity = response.getEntity();
            String result = null;
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                result = getStringFromStream(inputStream);
            }
            return result;
        }

        private String getStringFromStream(InputStream inputStream) throws IOException {
            // Uses the platform default charset. readLine drops line terminators, so "a\nb" comes
            // back as "ab".
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuffer = new StringBuilder();
            String lineBuf = null;
            try {
                while ((lineBuf = buffReader.readLine()) != null) {
                    stringBuffer.append(lineBuf);
                }
            }
            finally {
                inputStream.close();
            }

            return stringBuffer.toString();
        }
    }
}
