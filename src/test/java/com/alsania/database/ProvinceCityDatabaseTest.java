/*
 * Reads the bundled region database through RegionDao's static lookups. Province 32 gives its
 * cities as id and name in the order shown, a single city is fetched by its id, and an unknown
 * province gives an empty list.
 */
package com.alsania.database;

import static org.junit.Assert.assertEquals;

import com.alsania.model.City;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J32's region picker data: the province and city database the app ships as an asset. */
@RunWith(RobolectricTestRunner.class)
public class ProvinceCityDatabaseTest {

	@Test
	public void listsTheCitiesOfAProvince() {
		List<String> cities = new ArrayList<String>();
		for (City city : RegionDao.getCities(32)) {
			cities.add(city.getId() + " " + city.getName());
		}
		assertEquals(List.of("3201 南京市", "3205 苏州市"), cities);
		assertEquals("苏州市", RegionDao.getCity(3205).getName());
		assertEquals(0, RegionDao.getCities(99).size());
	}
}
