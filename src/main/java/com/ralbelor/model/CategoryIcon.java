/*
 * Maps category code strings to drawable resource ids for nearby-category icons, falling back to a
 * generic icon for unknown codes. The static map is filled once when the class loads and is only
 * read afterwards by getIconResId. Keys are lower-case codes without spaces, so lookups must use
 * that exact form.
 */
package com.ralbelor.model;

import com.ralbelor.R;

import java.util.HashMap;

public class CategoryIcon {
	/**
	 * Protected and mutable, so subclasses in this package can add or replace entries, and any
	 * later change affects every caller.
	 */
	protected static HashMap<String, Integer> sMap = new HashMap<String, Integer>();
	static {
		sMap.put("art", R.drawable.ic_nearby_art_gallery);
		sMap.put("atm", R.drawable.ic_nearby_atm);
		sMap.put("bar", R.drawable.ic_nearby_bar);
		sMap.put("bakery", R.drawable.ic_nearby_bakery);
		sMap.put("beautysalon", R.drawable.ic_nearby_beauty_salon);
		sMap.put("bicyclerental", R.drawable.ic_nearby_bicycle_rental);
		sMap.put("bodyrepair", R.drawable.ic_nearby_body_repair);
		sMap.put("books", R.drawable.ic_nearby_book_shop);
		sMap.put("bowling", R.drawable.ic_nearby_bowling);
		sMap.put("carrental", R.drawable.ic_nearby_car_rental);
		sMap.put("chinese", R.drawable.ic_nearby_chinese_restaurant);
		sMap.put("church", R.drawable.ic_nearby_church);
		sMap.put("coffee", R.drawable.ic_nearby_coffee);
		sMap.put("dentist", R.drawable.ic_nearby_dentist);
		sMap.put("drycleaner", R.drawable.ic_nearby_dry_cleaner);
		sMap.put("florist", R.drawable.ic_nearby_florist);
		sMap.put("gas", R.drawable.ic_nearby_gas);
		sMap.put("golf", R.drawable.ic_nearby_golf);
		sMap.put("gym", R.drawable.ic_nearby_gym);
		sMap.put("hardware", R.drawable.ic_nearby_hardware);
		sMap.put("hotel", R.drawable.ic_nearby_hotel);
		sMap.put("liquor", R.drawable.ic_nearby_liquor_store);
		sMap.put("movie", R.drawable.ic_nearby_movie_theatre);
		sMap.put("nails", R.drawable.ic_nearby_nail_salon);
		sMap.put("nightclub", R.drawable.ic_nearby_night_club);
		sMap.put("parking", R.drawable.ic_nearby_parking);
		sMap.put("pizza", R.drawable.ic_nearby_pizza);
		sMap.put("plantnursery", R.drawable.ic_nearby_plant_nursery);
		sMap.put("restaurant", R.drawable.ic_nearby_restaurant);
		sMap.put("shoes", R.drawable.ic_nearby_women_shoe);
		sMap.put("shopping", R.drawable.ic_nearby_shopping);
		sMap.put("sushi", R.drawable.ic_nearby_sushi);
		sMap.put("tanning", R.drawable.ic_nearby_tanning_salon);
		sMap.put("tattoos", R.drawable.ic_nearby_tattoo);
		sMap.put("vet", R.drawable.ic_nearby_vet);
		sMap.put("womensclothes", R.drawable.ic_nearby_womens_clothes);
	}
	public static int getIconResId(String code) {
		// HashMap lookup is exact and case-sensitive, so "ATM" misses "atm". A null code finds no
		// entry and gets the fallback icon.
		Integer resId =  sMap.get(code);
        return (resId != null)
                ? resId.intValue()
                : R.drawable.ic_nearby_user;
	}
}
