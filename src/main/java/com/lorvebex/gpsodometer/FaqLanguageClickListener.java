/*
 * Runs when the FAQ button is pressed: rebuilds the fragment's faqFileNames from the faqs asset
 * folder, moves en.html to the front and the device language's file to second place, then shows a
 * dialog of display names. Each name comes from the file name's part before the first dot, passed
 * to LanguageMap.languageName. The list is shared state: FaqItemClickListener later resolves the
 * chosen dialog index against it, so the order set here decides which file opens.
 */
package com.lorvebex.gpsodometer;

import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

// Handles clicks on the FAQ button: lists the FAQ languages to choose from.
final class FaqLanguageClickListener implements View.OnClickListener {
	final HelpFragment fragment;

	FaqLanguageClickListener(HelpFragment fragment) {
			this.fragment = fragment;
		}
	
		@Override
		public void onClick(View arg0) {
			// Cleared first so repeated presses do not stack duplicate entries.
			fragment.faqFileNames.clear();
			AssetManager assetManager = fragment.getActivity().getAssets();
			try {
				final String[] fileName = assetManager.list("faqs");
				for(int i = 0; i < fileName.length; i++) {
					Log.v("wtf", "fileName[i]:"+fileName[i]);
					fragment.faqFileNames.add(fileName[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// put english first, then put native language second
			int posOfEnglish = 5;
			// The last exact match for "en.html" wins.
			for(int i = 0; i < fragment.faqFileNames.size(); i++) { 
				if(((String)fragment.faqFileNames.get(i)).equals("en.html")) {
					posOfEnglish = i;
				}
			}
			// Example: [de.html, en.html, fr.html] gives posOfEnglish 1, and the swap yields
			// [en.html, de.html, fr.html].
			Collections.swap(fragment.faqFileNames, 0, posOfEnglish);
			final String native_language_code = Locale.getDefault().getLanguage();
			int posOfNative = 0;
			// Prefix match, and the last matching file wins. Example: locale "fr" with [en.html,
			// de.html, fr.html] gives posOfNative 2; the swap below of index min(1, 2) = 1 with 2
			// yields [en.html, fr.html, de.html].
			for(int i = 0; i < fragment.faqFileNames.size(); i++) {
				if(((String)fragment.faqFileNames.get(i)).startsWith(native_language_code)) {
					posOfNative = i;
				}
			}
			// Skipped for English locales, where English is already first. Without a native file
			// posOfNative stays 0 and the swap leaves English alone.
			if(!native_language_code.startsWith("en"))
				Collections.swap(fragment.faqFileNames, Math.min(1, posOfNative), posOfNative);
			
			final String[] languageNames = new String[fragment.faqFileNames.size()];
			for(int i = 0; i < fragment.faqFileNames.size(); i++) {
				Log.v("wtf", "faqFileNames.get(i):"+(String)fragment.faqFileNames.get(i));
				// The dot is escaped because split takes a regex; "fr.html" gives "fr".
				final String languageCode = ((String) fragment.faqFileNames.get(i)).split("\\.")[0]; 
				languageNames[i] = LanguageMap.languageName(languageCode);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setTitle(fragment.getApp().translate("s_language"));
			// Dialog items follow the languageNames order, so the index passed to
			// FaqItemClickListener matches faqFileNames.
			builder.setItems(languageNames, new FaqItemClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
