/*
 * Mutable option entry holding its position, its label and whether it is selected.
 */
package com.alsania.model;

public class ChoiceItem {
    public int index;
    public String text;
    public boolean selected;
}
