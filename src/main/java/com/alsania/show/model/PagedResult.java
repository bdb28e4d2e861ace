/*
 * Serializable page of SignInfo items with title, cursor, type, paging counters and a hasMore
 * flag, all public and unchecked.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PagedResult implements Serializable {
    public String title;
    public String cursor;
    public int type;
    public ArrayList<SignInfo> items;
    public boolean hasMore;
    public int pageSize;
    public int pageIndex;
    public int total;
}
