/*
 * Turns a search response JSON string into lists of typed result objects. The caller builds a
 * handler around one response and calls parseArray, which reads totalCount and keeps the
 * jsonResult array. The caller then calls getResults with the wanted class, which hands off to one
 * builder per type. The business, people, reverse lookup and traffic cam builders share the array
 * and empty flag that parseArray sets, while category results reparse the raw string and read a
 * suggestions array instead. Missing or malformed fields are absorbed by the safeGet helpers,
 * which yield null, -1 or an empty array instead of throwing.
 */
package com.ralbelor.server;

import static com.ralbelor.server.SearchApiStrings.*;

import android.text.Html;
import android.text.TextUtils;

import com.ralbelor.base.util.StringUtils;
import com.ralbelor.model.ListingImagesTable.ListingImageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {

	/**
	 * Set by parseArray; a missing count becomes 0 rather than the -1 that safeGetDouble reports.
	 */
	public int totalCount;
	private final String mJson;
	/**
	 * True when totalCount is 0; the list builders then return an empty list without touching
	 * mArray.
	 */
	private boolean mEmpty;
	/**
	 * Stays null until parseArray finds a nonzero count; getCategoryResults overwrites it with the
	 * suggestions array.
	 */
	private JSONArray mArray;

	public JsonHandler(String jsonString) {
		mJson = jsonString;
	}

	/**
	 * Throws JSONException if the string is not a JSON object, or if the count is nonzero but
	 * jsonResult is missing or not an array.
	 */
	public void parseArray() throws JSONException {
		JSONObject json = new JSONObject(mJson);
		// The int cast truncates, so a count of 12.7 becomes 12.
		totalCount = (int) safeGetDouble(json, TOTAL_COUNT);
		if (totalCount == -1) totalCount = 0;
		mEmpty = (totalCount == 0);
		if(!mEmpty) {
			mArray = json.getJSONArray(JSON_RESULT);
		}
	}

	/**
	 * Chooses the builder by exact class equality, so a subclass of a supported type throws
	 * IllegalArgumentException. Each branch returns a list of the matched class, which makes the
	 * unchecked cast hold. Except for CategoryResult, parseArray must have run first, since those
	 * builders read mArray and mEmpty.
	 */
	@SuppressWarnings("unchecked")
	public <T extends SearchResult> List<T> getResults(Class<T> type) {
		List<T> results;

		if (type.equals(BusinessResult.class)) {
			results = (List<T>)getBusinessResults();
		} else if(type.equals(PeopleResult.class)) {
			results = (List<T>)getPeopleResults();
		} else if(type.equals(ReverseLookupResult.class)) {
			results = (List<T>)getReverseLookupResults();
		} else if(type.equals(CategoryResult.class)) {
			results = (List<T>)getCategoryResults();
		} else if(type.equals(TrafficCamResult.class)) {
			results = (List<T>)getTrafficCamResults();
		} else {
			throw new IllegalArgumentException("Unsupported result type");
		}

		return results;
	}

	private List<BusinessResult> getBusinessResults() {
		List<BusinessResult> list = new ArrayList<BusinessResult>();

		if(!mEmpty) {
			// Entries that are not JSON objects are skipped, so the list can be shorter than the
			// array.
			for(int i = 0; i < mArray.length(); i++) {
				JSONObject jobj;
				try {
					jobj = mArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				BusinessResult bus = new BusinessResult();
				bus.address = safeGetString(jobj, ADDRESS);
				bus.city = safeGetString(jobj, CITY);
				bus.distance = safeGetDouble(jobj, DISTANCE);
				bus.email = safeGetString(jobj, EMAIL);
				bus.enticerLine = safeGetString(jobj, ENTICER);
				bus.latitude = safeGetDouble(jobj, LATITUDE);
				bus.longitude = safeGetDouble(jobj, LONGITUDE);
				bus.listingId = safeGetString(jobj, LISTING_ID);
				bus.logoUrl = safeGetString(jobj, LOGO_URL);
				bus.name = safeGetString(jobj, NAME);
				bus.pageUrl = safeGetString(jobj, PAGE_URL);
				bus.phone = safeGetString(jobj, PHONE);
				bus.state = safeGetString(jobj, STATE);
				bus.tollFree = safeGetString(jobj, TOLL_FREE);
				bus.url = safeGetString(jobj, URL);
				bus.zipCode = safeGetString(jobj, ZIP_CODE);

				// if we have no number, use toll free
				if(bus.phone == null || bus.phone.equals("")) bus.phone = bus.tollFree;

				bus.hours = safeGetString(jobj, HOURS);
				bus.profile = safeGetString(jobj, PROFILE);
				bus.paymentMethod = safeGetString(jobj, PAYMENT_METHOD);
				bus.productOrService = safeGetString(jobj, PRODUCT_OR_SERVICE);
				bus.brands = safeGetString(jobj, BRANDS);

				// set video
				String[] videos = safeGetArray(jobj, VIDEOS);
				// Only the first video is kept; videoUrl stays unset when the array is missing or
				// empty.
				if(videos.length > 0) bus.videoUrl = videos[0];


				ListingImageResult result = new ListingImageResult();

				// allImages is filled in the order display ads, menus, photos, and each entry
				// carries the listing id of its business.
				String[] displayAds = safeGetArray(jobj, DISPLAY_ADS);
				for(String s : displayAds) {
					result = new ListingImageResult();
					result.listingId = bus.listingId;
					result.imageUrl = s;
					result.imageType = ListingImageType.DisplayAd;
					bus.allImages.add(result);
					// displayAdUrl takes the first display ad; later ones only go into allImages.
					if(bus.displayAdUrl == null) bus.displayAdUrl = s;
				}

				for(String s : safeGetArray(jobj, MENUS)) {
					result = new ListingImageResult();
					result.listingId = bus.listingId;
					result.imageUrl = s;
					result.imageType = ListingImageType.Menu;
					bus.allImages.add(result);
				}

				// use large images instead of small ones
				for(String s : safeGetArray(jobj, PHOTOS)) {
					result = new ListingImageResult();
					result.listingId = bus.listingId;
					// For example abc_S.jpg becomes abc_L.jpg; URLs without _S. pass through
					// unchanged, and every occurrence is replaced.
					result.imageUrl = s.replace("_S.", "_L.");
					result.imageType = ListingImageType.Photo;
					bus.allImages.add(result);
				}

				// add deals to business
				try {
					// If coupons is missing or any entry is not an object, the catch below swaps
					// in an empty list, which drops coupons already read for this business.
					JSONArray ja = jobj.getJSONArray("coupons");
					bus.deals = new ArrayList<DealResult>();
					for (int j = 0; j <  ja.length(); j++) {
						JSONObject current = ja.getJSONObject(j);
						DealResult deal = new DealResult();
						deal.listingId = bus.listingId;
						deal.title = safeGetString(current, DEAL_TITLE);
						deal.description = safeGetString(current, DEAL_DESCRIPTION);
						deal.expiration = safeGetString(current, DEAL_EXPIRATION);
						deal.imageUrl = safeGetString(current, DEAL_IMAGE_URL);
						bus.deals.add(deal);
					}
				} catch (JSONException e) {
					bus.deals = new ArrayList<DealResult>();
				}

				// add recommendations to business
				try {
					// Same rule as for coupons: a missing array or one bad entry leaves
					// recommendations empty.
					JSONArray ja = jobj.getJSONArray("recommendations");
					bus.recommendations = new ArrayList<RecommendationResult>();
					for (int j = 0; j <  ja.length(); j++) {
						JSONObject current = ja.getJSONObject(j);
						RecommendationResult rec = new RecommendationResult();
						rec.listingId = bus.listingId;
						// Stores the date as converted by StringUtils.timeInWords, not the raw
						// string.
						rec.recommendationDate = StringUtils.timeInWords(safeGetString(current, RECOMMENDATION_DATE));
						String text = safeGetString(current, RECOMMENDATION_TEXT);
						// Html.fromHtml strips markup and decodes entities, so &amp; becomes &;
						// null text stays null because fromHtml is never called on it.
						rec.recommendationText = text == null ? null : Html.fromHtml(text).toString();
						rec.userCity = safeGetString(current, USER_CITY);
						rec.userId = safeGetString(current, USER_ID);
						rec.userName = safeGetString(current, USER_NAME);
						rec.userImageUrl = safeGetString(current, USER_IMAGE);
						bus.recommendations.add(rec);
					}
				} catch (JSONException e) {
					bus.recommendations = new ArrayList<RecommendationResult>();
				}
				// A business is added even when most of its fields came back null or -1.
				list.add(bus);
			}
		}		
		return list;
	}

	private List<PeopleResult> getPeopleResults() {
		List<PeopleResult> list = new ArrayList<PeopleResult>();

		if(!mEmpty) {
			for(int i = 0; i < mArray.length(); i++) {
				JSONObject jobj;
				try {
					jobj = mArray.getJSONObject(i);
				} catch (JSONException e) {	continue;	}
				PeopleResult ppl = new PeopleResult();
				ppl.address = 		safeGetString(jobj, ADDRESS);
				ppl.city = 			safeGetString(jobj, CITY);
				ppl.firstName = 	safeGetString(jobj, FIRST_NAME_RESULT);
				ppl.lastName = 		safeGetString(jobj, LAST_NAME_RESULT);
				ppl.latitude = 		safeGetDouble(jobj, LATITUDE);
				ppl.longitude = 	safeGetDouble(jobj, LONGITUDE);
				ppl.listingId = 	safeGetString(jobj, LISTING_ID);
				ppl.phone = 		safeGetString(jobj, PHONE);
				ppl.state = 		safeGetString(jobj, STATE);
				ppl.zipCode = 		safeGetString(jobj, ZIP_CODE);
				list.add(ppl);
			}
		}

		return list;
	}

	private List<ReverseLookupResult> getReverseLookupResults() {
		List<ReverseLookupResult> list = new ArrayList<ReverseLookupResult>();

		if(!mEmpty) {
			for(int i = 0; i < mArray.length(); i++) {
				JSONObject jobj;
				try {
					jobj = mArray.getJSONObject(i);
				} catch (JSONException e) {	continue;	}

				ReverseLookupResult rev = new ReverseLookupResult();
				rev.address = 		safeGetString(jobj, ADDRESS);
				rev.city = 			safeGetString(jobj, CITY);
				rev.latitude = 		safeGetDouble(jobj, LATITUDE);
				rev.listingType = 	safeGetString(jobj, LISTING_TYPE);
				rev.listingId = 	safeGetString(jobj, LISTING_ID);
				rev.longitude = 	safeGetDouble(jobj, LONGITUDE);
				rev.name = 			safeGetString(jobj, NAME);
				rev.state = 		safeGetString(jobj, STATE);
				rev.zipCode = 		safeGetString(jobj, ZIP_CODE);

				list.add(rev);
			}
		}

		return list;
	}

	private List<CategoryResult> getCategoryResults() {
		List<CategoryResult> list = new ArrayList<CategoryResult>();

		JSONObject json;
		try {
			json = new JSONObject(mJson);
			// Reads mJson afresh instead of relying on parseArray, and replaces mArray with the
			// suggestions array; any parse failure yields an empty list.
			mArray = json.getJSONArray("suggestions");
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}

		// suggestions are added in reverse order
		for (int i = mArray.length(); i > 0; i--) {
			String category = "";
			try {
				category = mArray.getString(i-1);
			} catch (JSONException e) { /* do nothing */ }

			// Entries that are empty, or that fail getString and keep the empty default, are
			// skipped.
			if (!TextUtils.isEmpty(category)) {
				CategoryResult res = new CategoryResult();
				res.categoryName = category;
				list.add(res);
			}
		}

		return list;
	}

	private List<TrafficCamResult> getTrafficCamResults() {
		List<TrafficCamResult> list = new ArrayList<TrafficCamResult>();

		if(!mEmpty) {
			for(int i = 0; i < mArray.length(); i++) {
				JSONObject jobj;
				try {
					jobj = mArray.getJSONObject(i);
				} catch (JSONException e) {
					continue;
				}
				TrafficCamResult traff = new TrafficCamResult();
				traff.city = safeGetString(jobj, CITY);
				traff.id = safeGetString(jobj, TRAFFIC_CAM_ID);
				traff.height = safeGetDouble(jobj, HEIGHT);
				traff.latitude = safeGetDouble(jobj, LATITUDE);
				traff.longitude = safeGetDouble(jobj, LONGITUDE);
				traff.name = safeGetString(jobj, NAME);
				traff.source = safeGetString(jobj, SOURCE);
				traff.state = safeGetString(jobj, STATE);
				traff.url = safeGetString(jobj, URL);
				// Width and height, like the coordinates, are -1 when absent.
				traff.width = safeGetDouble(jobj, WIDTH);

				list.add(traff);
			}
		}

		return list;
	}

	/**
	 * Throws on the first element that getString rejects, so safeGetArray gets an empty array
	 * rather than a partial one.
	 */
	private String[] toArray(JSONArray jArray) throws JSONException {
		String[] list = new String[jArray.length()];
		for(int i = 0; i < list.length; i++) {
			list[i] = jArray.getString(i);
		}
		return list;
	}

	/**
	 * Returns null when the key is missing, holds JSON null, or getString fails; the isNull check
	 * turns a JSON null into Java null before getString is tried.
	 */
	private String safeGetString(JSONObject jsonObject, String name) {
		String result = null;
		try {
			if (!jsonObject.isNull(name)) result = jsonObject.getString(name);
		} catch (JSONException e) { /* do nothing */ }
		return result;
	}

	/**
	 * Returns -1 when the key is missing or not convertible, so a caller cannot tell a real -1
	 * from an absent value.
	 */
	private double safeGetDouble(JSONObject jsonObject, String name) {
		double result = -1;
		try {
			result = jsonObject.getDouble(name);
		} catch (JSONException e) { /* do nothing */ }
		return result;
	}

	private String[] safeGetArray(JSONObject jsonObject, String name) {
		String[] result = new String[0];
		try {
			result = toArray(jsonObject.getJSONArray(name));
		} catch (JSONException e) { /* do nothing */ }
		return result;
	}

}
