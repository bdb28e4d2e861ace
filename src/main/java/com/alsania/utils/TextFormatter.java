/*
 * A lazily created app-wide singleton that passes user text through a SmileyReplacer built once
 * from the application context. The application instance must exist before the first getInstance
 * call.
 */
package com.alsania.utils;

import com.alsania.ui.ShowSelfApp;

/**
 * App-wide formatter for user text (introductions, names, comments, chat notes): smiley texts are
 * shown as their images.
 */
public class TextFormatter {
	private static TextFormatter instance;
	private SmileyReplacer smileyReplacer;

	private TextFormatter() {
		smileyReplacer = new SmileyReplacer(ShowSelfApp.getInstance().getApplicationContext());
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each build their own
	 * replacer.
	 */
	public static synchronized TextFormatter getInstance() {
		if (instance == null) {
			instance = new TextFormatter();
		}
		return instance;
	}

	/** Null or empty text gives "". */
	public CharSequence format(CharSequence text) {
		return smileyReplacer.replaceSmileys(text);
	}
}
