/*
 * Delegates parsing of a non-null response body to HomeResponseParser.parseHomeResponse and
 * returns null when the body is null.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.HomeResponseParser;
import com.alsania.request.ResponseParser;

public class GameInfoParser extends ResponseParser {

	public GameInfoParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? HomeResponseParser.parseHomeResponse(json) : null;
	}
}
