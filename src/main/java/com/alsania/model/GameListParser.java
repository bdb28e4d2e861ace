/*
 * Delegates a non-null response body to HomeResponseParser.parseRoomTagsResponse, returning null
 * when there is no body.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.HomeResponseParser;
import com.alsania.request.ResponseParser;

public class GameListParser extends ResponseParser {

	public GameListParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? HomeResponseParser.parseRoomTagsResponse(json) : null;
	}
}
