/*
 * Immutable card record built by AccountResponseParser.parseOwnsAndVipsResult from each owns
 * element. Only the card type and days left have getters; the image, detail link, button and alert
 * texts are stored without one.
 */
package com.alsania.model;

/**
 * A VIP card the user holds: card type (1 copper, 2 silver, 3 gold) and days left, with the
 * texts the store shows for it.
 */
public class VipOwnItem {

	private int cardType;
	private int remainingDays;
	private String imageUrl;
	private String detailUrl;
	private String buttonText;
	private String alertText;

	public VipOwnItem(int cardType, int remainingDays, String imageUrl, String detailUrl,
			String buttonText, String alertText) {
		this.cardType = cardType;
		this.remainingDays = remainingDays;
		this.imageUrl = imageUrl;
		this.detailUrl = detailUrl;
		this.buttonText = buttonText;
		this.alertText = alertText;
	}

	public int getCardType() {
		return cardType;
	}

	public int getRemainingDays() {
		return remainingDays;
	}
}
