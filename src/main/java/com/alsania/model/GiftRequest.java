/*
 * Response parser whose parseMap turns the inherited json text into a map through
 * ArmyResponseParser.parseArmyCreateStatus, or returns null when there is no text.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.ArmyResponseParser;
import com.alsania.request.ResponseParser;

public class GiftRequest extends ResponseParser {

	public GiftRequest() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? ArmyResponseParser.parseArmyCreateStatus(json) : null;
	}

}
