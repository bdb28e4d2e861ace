/*
 * Serializable piece of the mass-call hint, so a list of them can be put into an Intent or Bundle;
 * text and color are set and read through accessors.
 */
package com.alsania.show.model;

import java.io.Serializable;

/**
 * One coloured piece of the mass-call hint text; color is hex without "#".
 */
public class MassHint implements Serializable {

    private int id;
    private String text;
    private String color;

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
