/*
 * Response parser that delegates its inherited json to ArmyResponseParser.parseStatusOnly; when
 * json is null, parseMap returns null.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.ArmyResponseParser;
import com.alsania.request.ResponseParser;

public class SecondaryRequest extends ResponseParser {

    public SecondaryRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        return null != json ? ArmyResponseParser.parseStatusOnly(json) : null;
    }
}
