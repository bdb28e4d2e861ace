/*
 * Lazily builds one shared ICU transliterator that turns Han characters into Latin pinyin, then
 * strips the accents down to ASCII. toPinyin runs text through it and trims the result.
 */
package com.alsania.view;

import android.icu.text.Transliterator;

/**
 * Turns Chinese text into its pinyin in plain Latin letters (syllables separated by spaces);
 * other text passes through, accents removed. Used to give list entries an A-Z sort letter.
 */
public class PinyinConverter {

	private static PinyinConverter instance;

	private final Transliterator transliterator;

	private PinyinConverter() {
		// Han-Latin gives pinyin with tone marks, and Latin-ASCII then reduces those to plain
		// letters.
		transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
	}

	/**
	 * Synchronized, so threads racing on the first call still build only one transliterator.
	 */
	public static synchronized PinyinConverter getInstance() {
		if (instance == null) {
			instance = new PinyinConverter();
		}
		return instance;
	}

	public String toPinyin(String text) {
		// null gives an empty string rather than an exception.
		if (text == null) {
			return "";
		}
		return transliterator.transliterate(text).trim();
	}
}
