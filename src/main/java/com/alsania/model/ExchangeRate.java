/*
 * Parses a rate record from JSON text, reading rateid and rate as strings and converting each to
 * int.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeRate {

	private int rateId;
	private int rate;

	public ExchangeRate() {

	}

	/**
	 * Returns null only for null input. A missing key throws a JSONException, which is caught, and
	 * the partly filled object is returned. A non-numeric value throws a NumberFormatException out
	 * of this method.
	 */
	public static ExchangeRate fromJson(String json) {
		ExchangeRate exchangeRate = null;
		if (json != null) {
			exchangeRate = new ExchangeRate();
			try {
				JSONObject obj = new JSONObject(json);
				exchangeRate.setRateId(Integer.parseInt(obj.getString("rateid")));
				exchangeRate.setRate(Integer.parseInt(obj.getString("rate")));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return exchangeRate;
	}

	public void setRateId(int rateId) {
		this.rateId = rateId;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}
}
