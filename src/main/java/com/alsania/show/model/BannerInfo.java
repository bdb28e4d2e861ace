/*
 * Serializable banner entry holding a title, image URL, link and sort value as public fields.
 */
package com.alsania.show.model;

import java.io.Serializable;

public class BannerInfo implements Serializable {
    public String title;
    public String imageUrl;
    public String link;
    public int sort;
}
