/*
 * Flattens one task group of a reply into list rows: a header row that carries only the title,
 * then one row per task that carries only the task fields. Header rows have a non-null title
 * (possibly empty) and task rows a null one, so title != null tells them apart.
 */
package com.alsania.show.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A row of the task award list: a group header carries the title ("每日任务", "高级任务"), a task
 * row its name, award text, state (0 open, 1 award ready) and the action link that does the task.
 */
public class TaskAward {

    private String title;
    private int taskId;
    private String name;
    private String award;
    private int state;
    private String action;

    /**
     * Reads the group under key (an object with "title" and a "list" of tasks) into its header row
     * followed by one row per task; an empty list when the group is absent.
     */
    public static List<TaskAward> parse(JSONObject data, String key) {
        List<TaskAward> list = new ArrayList<TaskAward>();
        JSONObject group = data.optJSONObject(key);
        // A missing group gives an empty list with no header, so calling parse for two keys and
        // joining the results leaves absent groups out entirely.
        if (group == null) {
            return list;
        }
        TaskAward header = new TaskAward();
        header.title = group.optString("title");
        // The header is added even when "list" is absent or empty, so a group that is present
        // always gives at least one row.
        list.add(header);
        JSONArray tasks = group.optJSONArray("list");
        if (tasks != null) {
            for (int i = 0; i < tasks.length(); i++) {
                JSONObject obj = tasks.optJSONObject(i);
                if (obj == null) {
                    // Non-object tasks are skipped, with no placeholder row.
                    continue;
                }
                TaskAward task = new TaskAward();
                task.taskId = obj.optInt("taskId");
                task.name = obj.optString("name");
                task.award = obj.optString("award");
                task.state = obj.optInt("state");
                task.action = obj.optString("action");
                list.add(task);
            }
        }
        return list;
    }

    public String getTitle() {
        return title;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getName() {
        return name;
    }

    public String getAward() {
        return award;
    }

    public int getState() {
        return state;
    }

    public String getAction() {
        return action;
    }
}
