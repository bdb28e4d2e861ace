/*
 * Response parser that delegates its inherited json to ArmyResponseParser.parseArmyCreateInfo;
 * when json is null, parseMap returns null.
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.ArmyResponseParser;
import com.alsania.request.ResponseParser;

public class PrimaryRequest extends ResponseParser {

    public PrimaryRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        return null != json ? ArmyResponseParser.parseArmyCreateInfo(json) : null;
    }
}
