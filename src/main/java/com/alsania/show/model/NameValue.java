/*
 * Plain pair of a name string and a value string; ActivityInfo keeps a list of these as its items.
 */
package com.alsania.show.model;

public class NameValue {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
