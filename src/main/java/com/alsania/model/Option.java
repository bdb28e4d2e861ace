/*
 * Holds one selectable option: a private value plus a label and count, which are reachable both as
 * public fields and through accessors.
 */
package com.alsania.model;

public class Option {
	private String value;
	public String label;
	public int count;

	public String getValue() {
		return value;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCount() {
		return count;
	}

}
