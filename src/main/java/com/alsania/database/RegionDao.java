/*
 * Runs read-only queries against the province and city database, each through a fresh
 * DatabaseProxy over the shared readable database. Lookups go down one level at a time: provinces,
 * then the cities whose pid is a province id, then the zones whose cid is a city id. Each method
 * copies its rows into model objects and closes the cursor before returning, so callers never hold
 * a cursor.
 */
package com.alsania.database;

import android.database.Cursor;

import com.alsania.model.City;
import com.alsania.model.ProfileOption;
import com.alsania.model.ProfileTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up places in the province and city database (ProvinceCityDatabase).
 */
public class RegionDao {

	/** The city with this id, or null when there is none. */
	public static City getCity(int cityId) {
		// Stays null when no row has that id. Only the first row is read.
		City city = null;
		DatabaseProxy db = new DatabaseProxy(ProvinceCityDatabase.getInstance().getReadableDatabase());
		Cursor cursor = db.rawQuery("select id, name from city where id = ?", new String[] { String.valueOf(cityId) });
		// A null cursor is treated the same as no match.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				city = new City(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
		}
		return city;
	}

	/** All provinces, by id. */
	public static List<ProfileOption> getProvinces() {
		List<ProfileOption> provinces = new ArrayList<ProfileOption>();
		DatabaseProxy db = new DatabaseProxy(ProvinceCityDatabase.getInstance().getReadableDatabase());
		Cursor cursor = db.rawQuery("select id, name from province order by id", null);
		if (cursor != null) {
			// moveToNext starts before the first row and visits every row, so an empty table gives
			// an empty list, never null.
			while (cursor.moveToNext()) {
				provinces.add(new ProfileOption(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return provinces;
	}

	/** The cities of a province, by id. */
	public static List<City> getCities(int provinceId) {
		List<City> cities = new ArrayList<City>();
		DatabaseProxy db = new DatabaseProxy(ProvinceCityDatabase.getInstance().getReadableDatabase());
		// The id is bound as a string argument. A province with no cities gives an empty list.
		Cursor cursor = db.rawQuery("select id, name from city where pid = ? order by id", new String[] { String.valueOf(provinceId) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cities.add(new City(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return cities;
	}

	/** The zones of a city, by id. */
	public static List<ProfileTab> getZones(int cityId) {
		List<ProfileTab> zones = new ArrayList<ProfileTab>();
		DatabaseProxy db = new DatabaseProxy(ProvinceCityDatabase.getInstance().getReadableDatabase());
		// Zones come back as ProfileTab, not City, although the query has the same shape.
		Cursor cursor = db.rawQuery("select id, name from zone where cid = ? order by id", new String[] { String.valueOf(cityId) });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				zones.add(new ProfileTab(cursor.getInt(0), cursor.getString(1)));
			}
			cursor.close();
		}
		return zones;
	}
}
