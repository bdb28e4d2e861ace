/*
 * Turns smiley codes in text into inline images. The constructor pairs each code from the string
 * array with the drawable id at the same index and compiles one alternation pattern over all
 * codes. replaceSmileys copies the text into a SpannableStringBuilder and lays an ImageSpan over
 * each match, leaving the characters in place.
 */
package com.alsania.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.hailang.ui.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyReplacer {
    private Context context;
    private String[] smileyTexts;
    private Pattern smileyPattern;
    //id用整形表示
    private HashMap<String, Integer> smileyIds;

    public SmileyReplacer(Context context) {
        this.context = context;
        smileyTexts = this.context.getResources().getStringArray(R.array.default_smiley_texts);
        smileyIds = buildSmileyIds();
        smileyPattern = buildSmileyPattern();
    }

    private HashMap<String, Integer> buildSmileyIds() {
        // Codes and drawable ids are paired purely by index, so both arrays must have the same
        // length and order. A length mismatch fails construction.
        if (DrawableIds.drawableIds.length != smileyTexts.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> smileyIds = new HashMap<String, Integer>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            smileyIds.put(smileyTexts[i], DrawableIds.drawableIds[i]);
        }
        return smileyIds;
    }

    private Pattern buildSmileyPattern() {
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    public CharSequence replaceSmileys(CharSequence charSequence) {
    	// Null or empty input returns an empty string rather than the input itself.
    	CharSequence ret = "";
    	if(charSequence != null && !charSequence.toString().equals("")){
    		
	        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
	        Matcher matcher = smileyPattern.matcher(charSequence);
	        while (matcher.find()) {
	            // Every match is one of smileyTexts, so the lookup finds a key for it. With
	            // duplicate codes, the later index's id wins.
	            int replaceId = smileyIds.get(matcher.group());
	            builder.setSpan(new ImageSpan(context, replaceId),
	                    matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        }
	        ret = builder;
    	}
        return ret;
    }
}
