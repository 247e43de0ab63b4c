/*
 * Holds the string constants shared by request building and response parsing: names grouped as
 * parameters, and the JSON keys that JsonHandler reads from each response and result object.
 * JsonHandler imports them statically, so changing a value here changes what every parser looks
 * up. Several keys serve more than one result kind; NAME and CITY, for example, are read for
 * businesses, reverse lookups and traffic cams alike.
 */
package com.ralbelor.server;

public class SearchApiStrings {

	/* PARAMETERS */
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String WHAT = "what";
	public static final String WHERE = "where";
	public static final String FULL_SEARCH = "full";
	public static final String HEADING_ID = "hid";

	public static final String FIRST_NAME_SEARCH = "fna";
	public static final String LAST_NAME_SEARCH = "lna";

	public static final String LANG = "lang";


	/* RESULTS */
	public static final String JSON_RESULT = "jsonResult";

	// GENERAL
	public static final String NAME = "name";
	public static final String PHONE = "phone";
	public static final String DISTANCE = "distance";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ADDRESS = "address";
	public static final String CITY = "city";
	public static final String STATE = "state";
	public static final String ZIP_CODE = "zipCode";

	// BUSINESS RESULTS
	public static final String EMAIL = "email";
	public static final String TOLL_FREE = "tollFree";
	public static final String ENTICER = "enticerLine";
	public static final String PAGE_URL = "pageUrl";
	public static final String LOGO_URL = "logoUrl";
	public static final String URL = "url";
	public static final String LISTING_ID = "listingId";
	/**
	 * The constant name differs from its key: business hours are read from the JSON field
	 * workingHours.
	 */
	public static final String HOURS = "workingHours";
	public static final String PROFILE = "profile";
	public static final String PAYMENT_METHOD = "paymentMethod";
	public static final String PRODUCT_OR_SERVICE = "productOrService";
	public static final String BRANDS = "brands";

	/**
	 * Only the first URL in this array is kept on a business.
	 */
	public static final String VIDEOS = "videos";

	public static final String DISPLAY_AD = "displayAd";
	/**
	 * Only the first entry of this array becomes displayAdUrl, but every entry is added to
	 * allImages.
	 */
	public static final String DISPLAY_ADS = "displayAds";
	public static final String MENUS = "menus";
	/**
	 * Photo URLs under this key have _S. replaced by _L. before they are stored.
	 */
	public static final String PHOTOS = "photos";

	// DEALS
	public static final String DEAL_TITLE = "title";
	public static final String DEAL_DESCRIPTION = "description";
	public static final String DEAL_EXPIRATION = "expiration";
	public static final String DEAL_IMAGE_URL = "imageUrl";

	// RECOMMENDATIONS
	public static final String RECOMMENDATION_DATE = "recommendationDate";
	public static final String RECOMMENDATION_TEXT = "recommendationText";

	// USER
	public static final String USER_CITY = "userCity";
	public static final String USER_ID = "userId";
	public static final String USER_NAME = "userName";
	/**
	 * The userImage key fills RecommendationResult.userImageUrl.
	 */
	public static final String USER_IMAGE = "userImage";

	// PEOPLE RESULTS
	public static final String FIRST_NAME_RESULT = "firstName";
	public static final String LAST_NAME_RESULT = "lastName";

	// REVERSE LOOKUP RESULTS
	public static final String LISTING_TYPE = "listingType";
	
	// CATEGORY RESULTS
	public static final String CATEGORY_COUNT = "count";
	/**
	 * Shares its value with DEAL_DESCRIPTION, so both name the same key, read from different
	 * objects.
	 */
	public static final String CATEGORY_NAME = "description";
	public static final String CATEGORY_CODE = "code";

	// TRAFFIC CAM RESULTS
	public static final String TRAFFIC_CAM_ID = "id";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String SOURCE = "source";

	/**
	 * Read by parseArray as a double and truncated to int; when it is absent the count becomes 0
	 * and JSON_RESULT is never read.
	 */
	public static final String TOTAL_COUNT = "totalCount";

	public static final String ENGLISH_CODE = "0";


}
