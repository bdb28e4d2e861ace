/*
 * Immutable record set once by its constructor, with user ids kept as strings. syntype is stored
 * but has no getter in this class, so only auid, buid, type and num can be read back.
 */
package com.alsania.model;

/**
 * How often user auid has used the VIP permission of a type on user buid. syntype "1" marks a
 * count changed on this device that the server has not yet been told of. FoxMessageDao keeps
 * these in the vipnuminfo table.
 */
public class PermissionLeft {
	private String auid;
	private String buid;
	private String type;
	private int num;
	private String syntype;

	public PermissionLeft(String auid, String buid, String type, int num, String syntype) {
		this.auid = auid;
		this.buid = buid;
		this.type = type;
		this.num = num;
		this.syntype = syntype;
	}

	public String getAuid() {
		return auid;
	}

	public String getBuid() {
		return buid;
	}

	public String getType() {
		return type;
	}

	public int getNum() {
		return num;
	}
}
