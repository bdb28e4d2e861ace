/*
 * Callback that receives a finished BaseRequest and its parsed result, which may be a map, a
 * JSONObject or null.
 */
package com.alsania.request;

public interface ResultListener {

    public void onComplete(BaseRequest request, Object result);

}
