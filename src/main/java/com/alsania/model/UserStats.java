/*
 * Holds a user's numeric profile figures, social counts and balances alongside name, city and
 * signature text. Nothing here parses or derives a value; callers fill each field with its setter
 * and read it back with its getter. The class is Serializable and every field is an int or a
 * String. Since no serialization ID is declared, Java computes one that changes whenever the
 * fields change, so stored forms from an older field set won't read back.
 */
package com.alsania.model;

import java.io.Serializable;

public class UserStats implements Serializable {
	
	private String name;
	private int flag;
	/**
	 * age, height, weight and income are plain ints with no unit or range enforced; the setters
	 * accept any value, including negatives.
	 */
	private int age;
	private int height;
	private int weight;
	private int income;
	private int level;
	private int rank;
	private int fans;
	private int follows;
	private int visits;
	private String city;
	private String signature;
	/**
	 * coins, points and credit are separate balances, and no code here converts one into another.
	 */
	private int coins;
	private int points;
	private int credit;
	
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCoins() {
		return coins;
	}
	public void setCoins(int coins) {
		this.coins = coins;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getName() {
		return name;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getCity() {
		return city;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getSignature() {
		return signature;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getAge() {
		return age;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getHeight() {
		return height;
	}
	public void setIncome(int income) {
		this.income = income;
	}
	public int getWeight() {
		return weight;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getIncome() {
		return income;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getLevel() {
		return level;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public int getRank() {
		return rank;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
	public int getFans() {
		return fans;
	}
	public void setVisits(int visits) {
		this.visits = visits;
	}
	public int getFollows() {
		return follows;
	}
	public int getVisits() {
		return visits;
	}
	
}
