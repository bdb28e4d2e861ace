/*
 * Builds an image card (numeric id, image string, description) from a JSON object through
 * fromJson, and serves the values through plain accessors.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCard {

    private int id;
    private String image;
    private String description;

    public ImageCard() {
    }

    /**
     * Null text gives null; otherwise a new card is returned even when parsing fails, keeping
     * whatever fields were set before the JSONException.
     */
    public static ImageCard fromJson(String json) {
        ImageCard imageCard = null;
        if (json != null) {
            imageCard = new ImageCard();
            try {
                JSONObject obj = new JSONObject(json);
                // isNull is true for a missing key or a JSON null, so such keys are skipped and
                // the field keeps 0 or null; lid must hold digits, for example "42" gives id 42.
                if (!obj.isNull("lid"))
                    imageCard.setId(Integer.parseInt(obj.getString("lid")));
                if (!obj.isNull("image"))
                    imageCard.setImage(obj.getString("image"));
                if (!obj.isNull("dsc"))
                    imageCard.setDescription(obj.getString("dsc"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imageCard;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
