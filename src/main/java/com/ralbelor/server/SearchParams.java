/*
 * Builds the query parameters for one request to the search API and, alongside them, the column
 * values that identify that search locally. The abstract base seeds a shared parameter list with
 * impId, lang, id, apiKey and start entries, and most nested subclasses then append their own
 * terms through addParam and keep them in fields. From those fields each subclass derives a
 * SelectBuilder selection string and a ContentValues, mostly over the same column names, so terms
 * written with the values can be matched again by the selection. addParamsToUrl flattens the list
 * into a query string.
 */
package com.ralbelor.server;

import android.content.ContentValues;
import android.content.Context;

import com.ralbelor.R;
import com.ralbelor.model.SelectBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class SearchParams {

    /**
     * One-based position of the first requested result. The constructor checks that it is at least
     * 1, and the same number is sent as the start parameter.
     */
    protected final int api_start;

    /**
     * Start value used by every constructor that takes no position, which is the first result.
     */
    public static final int DEFAULT_START_POSITION = 1;

    /**
     * Ordered name/value pairs that become the query string: the base entries come first, then
     * whatever subclasses add, in call order. The list is public and mutable, and a repeated name
     * is kept twice rather than replaced.
     */
    public List<NameValuePair> paramList;

    /**
     * Read from a string resource at construction. It is separate from createBaseUrl, which
     * returns the fixed ServerApi.SEARCH_SERVER constant instead.
     */
    public String apiHostname;

    protected SearchParams(Context context, int startPosition) {
        // The check runs before the context is used: 0 or -5 throw IllegalArgumentException, while
        // 1 is accepted and later sent as start=1.
        if (startPosition < 1) {
            throw new IllegalArgumentException("Start position must be positive");
        }
        api_start = startPosition;

        // The five base pairs are added directly, bypassing addParam, so their values are not
        // URL-encoded and reach the query exactly as the resources and constants hold them.
        paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("impId", context.getString(R.string.imp_id)));
        paramList.add(new BasicNameValuePair("lang", context.getString(R.string.param_lang)));
        paramList.add(new BasicNameValuePair("id", ServerApi.SEARCH_ID));

        paramList.add(new BasicNameValuePair("apiKey", context.getString(R.string.search_api_key)));
        paramList.add(new BasicNameValuePair("start", String.valueOf(startPosition)));

        apiHostname = context.getString(R.string.api_hostname);
    }

    public abstract SearchType getSearchType();

    /**
     * Must select on the same columns that createSearchTermsContentValues fills, so the two
     * methods have to change together in each subclass.
     */
    public abstract String createSelectSearchTermsString();

    public abstract ContentValues createSearchTermsContentValues();

    public int getStartPosition() {
        return api_start;
    }

    public String getApiHostname() {
        return apiHostname;
    }

    /**
     * Protected so a subclass can replace the base URL; here it ignores apiHostname.
     */
    protected String createBaseUrl() {
        return ServerApi.SEARCH_SERVER;
    }

    /**
     * Appends every pair in list order as name=value joined by '&'. No '?' is added before the
     * first pair, so the prefix passed in must already end with its separator. Example: prefix
     * "X?" with pairs a=1 and b=2 gives "X?a=1&b=2". An empty list returns the prefix unchanged.
     */
    protected String addParamsToUrl(String searchUrl) {
        // Stays false only until the first pair is written, so that pair gets no leading '&'.
        boolean needToAppendAmp = false;
        for (NameValuePair param : paramList) {
            if (!needToAppendAmp) {
                needToAppendAmp = true;
                searchUrl += param.getName() + "=" + param.getValue();
            } else {
                searchUrl += "&" + param.getName() + "=" + param.getValue();
            }
        }
        return searchUrl;
    }

    /**
     * Encodes the value before storing it, so addParamsToUrl can concatenate it as is; for example
     * "New York" is stored as "New+York". The value must not be null, which is why constructors
     * check required terms first and skip optional terms that are null.
     */
    public void addParam(String key, String value) {
        paramList.add(new BasicNameValuePair(key, URLEncoder.encode(value)));
    }

    /**
     * People search by last name and city, optionally narrowed by first name.
     */
    public static class PeopleSearchParams extends SearchParams {
        private final String api_lna;
        private final String api_fna;
        private final String api_city;

        public PeopleSearchParams(Context context, String firstName, String lastName, String city) {
            this(context, firstName, lastName, city, DEFAULT_START_POSITION);
        }

        public PeopleSearchParams(Context context, String firstName, String lastName, String city, int startPosition) {
            super(context, startPosition);
            // The check runs after super, so the base parameters already exist when it throws.
            // First name may be null, and in that case no fna parameter is sent.
            if (lastName == null || city == null) {
                throw new IllegalArgumentException("Must specify last name and city");
            }
            this.api_fna = firstName;
            this.api_lna = lastName;
            this.api_city = city;

            // Adds lna, city, then fna when present, after the five base pairs.
            addParam("lna", lastName);
            addParam("city", city);
            if (firstName != null) {
                addParam("fna", firstName);
            }
        }

        public String getFirstName() {
            return api_fna;
        }

        public String getLastName() {
            return api_lna;
        }

        public String getCity() {
            return api_city;
        }

        /**
         * Matches stored searches on last name, city and first name. A missing first name uses an
         * is-null condition because createSearchTermsContentValues writes null into that column,
         * and an equality test would not match it.
         */
        public String createSelectSearchTermsString() {
            SelectBuilder selBuilder = new SelectBuilder();
            selBuilder.addEqualsCondition("searchLastName", api_lna);
            selBuilder.addEqualsCondition("searchCity", api_city);
            if (api_fna == null) {
                selBuilder.addIsNullCondition("searchFirstName");
            } else {
                selBuilder.addEqualsCondition("searchFirstName", api_fna);
            }
            return selBuilder.buildSelectString();
        }

        /**
         * A null first name is written as null here, which the selection above matches through its
         * is-null branch.
         */
        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("searchFirstName", api_fna);
            values.put("searchLastName", api_lna);
            values.put("searchCity", api_city);
            return values;
        }

        public SearchType getSearchType() {
            return SearchType.PeopleSearch;
        }
    }

    /**
     * Reverse lookup by phone number; it always starts at DEFAULT_START_POSITION.
     */
    public static class ReverseLookupSearchParams extends SearchParams {
        private final String api_phone;

        public ReverseLookupSearchParams(Context context, String phoneNumber) {
            super(context, DEFAULT_START_POSITION);
            // A null phone number is rejected before it reaches addParam.
            if (phoneNumber == null) {
                throw new IllegalArgumentException("Must specify phone number");
            }
            this.api_phone = phoneNumber;
            addParam("phone", phoneNumber);
        }

        public String getPhoneNumber() {
            return api_phone;
        }

        public String createSelectSearchTermsString() {
            SelectBuilder selBuilder = new SelectBuilder();
            selBuilder.addEqualsCondition("searchPhone", api_phone);
            return selBuilder.buildSelectString();
        }

        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("searchPhone", api_phone);
            return values;
        }

        public SearchType getSearchType() {
            return SearchType.ReverseLookup;
        }
    }

    /**
     * Fetches a single listing by id with full=Y, always from the first position.
     */
    public static class BusinessSearchByIdParams extends SearchParams {

        private String mListingId;

        public BusinessSearchByIdParams(Context context, String listingId) {
            super(context, DEFAULT_START_POSITION);
            if (listingId == null) {
                throw new IllegalArgumentException("Must specify listingId");
            }
            mListingId = listingId;

            addParam("listingid", listingId);
            addParam("full", "Y");
        }

        /**
         * Matches on listingId only, the same key written by createSearchTermsContentValues.
         */
        @Override
        public String createSelectSearchTermsString() {
            SelectBuilder selBuilder = new SelectBuilder();
            selBuilder.addEqualsCondition("listingId", mListingId);

            return selBuilder.buildSelectString();
        }

        @Override
        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("listingId", mListingId);
            return values;
        }

        @Override
        public SearchType getSearchType() {
            return SearchType.BusinessSearch;
        }
    }

    public static class BusinessSearchParams extends SearchParams {

        /**
         * The value sent as listingType and written as searchType: C for a category search, N for
         * a name search.
         */
        public static final String TYPE_CATEGORY = "C";
        public static final String TYPE_NAME = "N";
        private static final String DEFAULT_FULL_SEARCH = "Y";

        public static final String FULL_SEARCH = "Y";
        public static final String NON_FULL_SEARCH = "N";

        private final String api_what;
        private final String api_where;

        /**
         * Drives both the listingType request parameter and the searchType column, so request and
         * local record always agree.
         */
        private final boolean mIsCategorySearch;

        public BusinessSearchParams(Context context, String searchString, String location, boolean isCategory) {
            this(context, searchString, location, isCategory, DEFAULT_START_POSITION);
        }

        /**
         * Same as the heading-id constructor except that no hid parameter is sent.
         */
        public BusinessSearchParams(Context context,
                                    String searchString,
                                    String location,
                                    boolean isCategory,
                                    int startPosition) {
            super(context, startPosition);
            if (searchString == null || location == null) {
                throw new IllegalArgumentException("Must specify search and location strings");
            }
            this.api_what = searchString;
            this.api_where = location;
            mIsCategorySearch = isCategory;

            addParam("what", searchString);
            addParam("where", location);
            // isCategory true gives listingType=C; false gives listingType=N.
            addParam("listingType", isCategory ? TYPE_CATEGORY : TYPE_NAME);
            addParam("full", "Y");
        }

        /**
         * Also sends hid. headingId goes to addParam unchecked, so it must not be null. It affects
         * only the request and is not part of the selection or the stored values.
         */
        public BusinessSearchParams(Context context,
                                    String searchString,
                                    String location,
                                    boolean isCategory,
                                    String headingId,
                                    int startPosition) {
            super(context, startPosition);
            if (searchString == null || location == null) {
                throw new IllegalArgumentException("Must specify search and location strings");
            }
            this.api_what = searchString;
            this.api_where = location;
            mIsCategorySearch = isCategory;

            addParam("what", searchString);
            addParam("where", location);
            addParam("listingType", isCategory ? TYPE_CATEGORY : TYPE_NAME);
            addParam("full", DEFAULT_FULL_SEARCH);
            addParam("hid", headingId);
        }

        public String getSearchString() {
            return api_what;
        }

        public String getLocationString() {
            return api_where;
        }

        public boolean isCategorySearch() {
            return mIsCategorySearch;
        }

        /**
         * Matches searchTerms, searchLocation and searchType. For example, a category search for
         * "pizza" in location L matches searchTerms=pizza, searchLocation=L and searchType=C.
         */
        public String createSelectSearchTermsString() {
            SelectBuilder selBuilder = new SelectBuilder();
            selBuilder.addEqualsCondition("searchTerms", api_what);
            selBuilder.addEqualsCondition("searchLocation", api_where);
            selBuilder.addEqualsCondition("searchType", mIsCategorySearch ? TYPE_CATEGORY : TYPE_NAME);
            return selBuilder.buildSelectString();
        }

        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("searchTerms", api_what);
            values.put("searchLocation", api_where);
            values.put("searchType", mIsCategorySearch ? TYPE_CATEGORY : TYPE_NAME);
            return values;
        }

        public SearchType getSearchType() {
            return SearchType.BusinessSearch;
        }
    }

    /**
     * Adds no request parameters beyond the base ones; the listing id feeds only the selection.
     */
    public static class ListingImagesParams extends SearchParams {

        private final String mListingId;

        public ListingImagesParams(Context context, String listingId) {
            super(context, DEFAULT_START_POSITION);
            mListingId = listingId;
        }

        @Override
        public String createSelectSearchTermsString() {
            SelectBuilder builder = new SelectBuilder();
            builder.addEqualsCondition("listingId", mListingId);
            return builder.buildSelectString();
        }

        /**
         * Returns an empty ContentValues, so unlike the other subclasses it writes none of the
         * columns its selection reads.
         */
        @Override
        public ContentValues createSearchTermsContentValues() {
            return new ContentValues();
        }

        @Override
        public SearchType getSearchType() {
            return null;
        }
    }

    /**
     * Category search from the first position.
     */
    public static class CategorySearchParams extends SearchParams {

        private final String api_what;

        public CategorySearchParams(Context context, String category) {
            super(context, DEFAULT_START_POSITION);
            if (category == null) {
                throw new IllegalArgumentException("Must specify category");
            }

            this.api_what = category;
            // The same category is sent twice, once as what and once as q.
            addParam("what", category);
            addParam("q", category);
        }

        public String getCategory() {
            return api_what;
        }

        /**
         * Selects on a column named what, the same key that createSearchTermsContentValues writes.
         */
        public String createSelectSearchTermsString() {
            SelectBuilder builder = new SelectBuilder();
            builder.addEqualsCondition("what", api_what);
            return builder.buildSelectString();
        }

        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("what", api_what);
            return values;
        }

        public SearchType getSearchType() {
            return SearchType.CategorySearch;
        }
    }

    /**
     * Traffic camera search by state code, optionally narrowed to a city.
     */
    public static class TrafficCamSearchParams extends SearchParams {

        private final String api_state;
        private final String api_city;

        public TrafficCamSearchParams(Context context, String stateCode, String cityName) {
            this(context, stateCode, cityName, DEFAULT_START_POSITION);
        }

        public TrafficCamSearchParams(Context context, String stateCode, String cityName, int startPosition) {
            super(context, startPosition);
            // The state code is required. A null city is allowed and sends no city parameter.
            if (stateCode == null) {
                throw new IllegalArgumentException("Must specify state code");
            }

            this.api_state = stateCode;
            this.api_city = cityName;

            addParam("state", stateCode);
            if (cityName != null) {
                addParam("city", cityName);
            }
        }

        public String getStateCode() {
            return api_state;
        }

        public String getCityName() {
            return api_city;
        }

        /**
         * A null city becomes an is-null condition, matching the null that
         * createSearchTermsContentValues writes for it.
         */
        public String createSelectSearchTermsString() {
            SelectBuilder selBuilder = new SelectBuilder();
            selBuilder.addEqualsCondition("searchState", api_state);
            if (api_city != null) {
                selBuilder.addEqualsCondition("searchCity", api_city);
            } else {
                selBuilder.addIsNullCondition("searchCity");
            }
            return selBuilder.buildSelectString();
        }

        public ContentValues createSearchTermsContentValues() {
            ContentValues values = new ContentValues();
            values.put("searchState", api_state);
            values.put("searchCity", api_city);
            return values;
        }

        public SearchType getSearchType() {
            return SearchType.TrafficCamSearch;
        }
    }
}
