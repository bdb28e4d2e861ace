package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.HomeResponseParser;
import com.alsania.request.ResponseParser;

/**
 * Reads the room list under the "rooms" key through HomeResponseParser; a null body gives null.
 */
public class RoomListResponse extends ResponseParser {

	public RoomListResponse() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if(json != null){
			return HomeResponseParser.parseRoomsResponse(json, "rooms");
		}else{
			return null;
		}
	}
}
