/*
 * Serializable sign entry with a title, subtitle, image URL and sort value as public fields.
 */
package com.alsania.show.model;

import java.io.Serializable;

public class SignInfo implements Serializable {
    public String title;
    public String subtitle;
    public String imageUrl;
    public int sort;
}
