/*
 * Turns a task-award response string into a map. The "connect" key is 1 when the input is the
 * literal "fail" and 0 otherwise. The status code and message are copied under ApiEndpoints keys.
 * On status 0, the daily and permanent tasks from the data object are merged into one list under
 * "taskaward_list". parseMap runs the inherited json field through this parser.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.TaskAward;

public class TaskAwardRequest extends ResponseParser {
    public TaskAwardRequest() {
        super(2);
    }

    public static HashMap<Object, Object> parseTaskAward(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // A null json throws here; parseMap avoids this by checking for null first.
        if (json.equals("fail")){
            map.put("connect", 1);
        }else {
            map.put("connect", 0);
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject status = jsonObject.getJSONObject(ResponseParser.STATUS_KEY);
                if (status == null){
                    map = null;
                }else {
                    // The status code arrives as a string; a non-numeric value throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    int statuscode = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0){
                        JSONObject data = jsonObject.optJSONObject(ResponseParser.DATA_KEY);
                        if (data != null){
                            List<TaskAward> taskAwardList = new ArrayList<TaskAward>();
                            // Daily tasks come first in the merged list, followed by permanent
                            // tasks.
                            taskAwardList.addAll(TaskAward.parse(data,"dailyTask"));
                            taskAwardList.addAll(TaskAward.parse(data,"permanentTask"));
                            map.put("taskaward_list",taskAwardList);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        HashMap<Object, Object> map = null;
        // A null json yields a null map instead of a parsed one.
        if (json != null){
            map = parseTaskAward(json);
        }
        return map;
    }
}
