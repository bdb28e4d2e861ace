package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.JsonResponseParser;
import com.alsania.request.ResponseParser;

/**
 * Reads the room list under the "rooms" key through JsonResponseParser; a null body gives null.
 */
public class RoomListResponse extends ResponseParser {

	public RoomListResponse() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if(json != null){
			return JsonResponseParser.parseRoomsResponse(json, "rooms");
		}else{
			return null;
		}
	}
}
