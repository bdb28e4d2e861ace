/*
 * Serializable value holding an integer id, a label, a tag and a count, with isSameAs comparing
 * all four.
 */
package com.alsania.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CompositeKey implements Serializable{

	private int     primaryId ;
	private String  label ;
	private String  tag ;
	private int        count ;

	public String getLabel() {
		return label;
	}

	public void setCount(int count){this.count=count;}

	public void setLabel(String label){this.label=label;}

	/**
	 * Needs a non-null argument and a non-null label and tag on this object, since equals is
	 * called on them; strings compare by content, numbers by value.
	 */
	public boolean isSameAs(CompositeKey old){
		return (primaryId==old.getPrimaryId()&&
				label.equals(old.getLabel()) &&
				tag.equals(old.getTag()) &&
				count==old.getCount()) ;
	}
	public String getTag(){return tag;}

	public void setPrimaryId(int primaryId){this.primaryId=primaryId;}

	public void setTag(String tag){this.tag=tag;}

	public int getCount(){return count;}

	public int getPrimaryId() {
		return primaryId;
	}


}
