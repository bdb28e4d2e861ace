/*
 * Holds a request payload; onResponse is empty here, and overriding it receives the parsed JSON
 * reply or null.
 */
package com.alsania.show.xmpp;

import org.json.JSONObject;

public class ShowIq
{
    public Object payload;

    public ShowIq(Object request){
        this.payload = request;
    }

    public void onResponse(JSONObject json){
    }
}
