/*
 * Shows the FAQ chosen in the language dialog as HTML in a popup. The clicked index is looked up
 * in the fragment's faqFileNames, which FaqLanguageClickListener refilled and reordered just
 * before building the dialog, so index and listed language name line up. The file is read from the
 * faqs asset folder, its lines trimmed and rejoined, then rendered with Html.fromHtml inside the
 * popup_scroll layout and centred over the tabParent view.
 */
package com.lorvebex.gpsodometer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Shows the FAQ file of the chosen language in a popup
final class FaqItemClickListener implements DialogInterface.OnClickListener {
	final FaqLanguageClickListener parent;

	FaqItemClickListener(FaqLanguageClickListener parent) {
			this.parent = parent;
		}
	
		@Override
		public void onClick(DialogInterface dialog, int choiceItem) {
			// Stays as the popup text if opening or reading throws, because the builder's content
			// is only assigned after the whole loop finishes.
			String filedataHtml = "error reading in file";
			String line = null;
			// Same order as the languageNames array the dialog was built from, so choiceItem 0 is
			// en.html whenever that file exists.
			final String fileName = (String) parent.fragment.faqFileNames.get(choiceItem);
			try {
				final StringBuilder stringBuilder = new StringBuilder();
				final AssetManager assetManager = parent.fragment.getActivity().getAssets();
				final InputStream input = assetManager.open("faqs/"+fileName);
				final InputStreamReader reader = new InputStreamReader(input);
				final BufferedReader bufferedReader = new BufferedReader(reader, 65536);
				while((line = bufferedReader.readLine()) != null) {
					// Leading and trailing whitespace is dropped; HTML rendering treats the added
					// "\n" as plain whitespace, so visible line breaks must come from the markup
					// itself.
					line = line.trim();
					stringBuilder.append(line+"\n");
				}
				bufferedReader.close();
				filedataHtml = stringBuilder.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}// end catch
			
			final int scaledWidth = (int) (parent.fragment.getApp().prefs.getInt("width", 100) * 0.999);
			final int scaledHeight = (int) (parent.fragment.getApp().prefs.getInt("height", 100) * 0.999);
			final LayoutInflater inflater = (LayoutInflater)parent.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The popup is sized from the display, not the stored width and height: 97.5% of
				// the width and height / 1.25, which is 80%, so a 1080x1920 screen gives
				// 1053x1536.
				int widthPx = parent.fragment.getActivity().getWindowManager().getDefaultDisplay().getWidth();
				int heightPx = parent.fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight();
				// The last argument makes the popup focusable, so it receives key events such as
				// back while shown.
				PopupWindow pop = new PopupWindow(inflater.inflate(R.layout.popup_scroll, null, false), 
						(int) (widthPx*.975), (int) ((heightPx/1.25)), true);  
		        // PopupWindow needs a non-null background to dismiss on outside touches and the
		        // back key on older platform versions.
		        pop.setBackgroundDrawable(new BitmapDrawable()); 
				TextView textView = (TextView) pop.getContentView().findViewById(R.id.popupTextView);
				textView.setText(Html.fromHtml(filedataHtml));
				// The tabParent view only supplies the window token; Gravity.CENTER with zero
				// offsets centres the popup on screen.
				pop.showAtLocation((View) parent.fragment.getActivity().findViewById(R.id.tabParent), Gravity.CENTER, 0, 0);
		}
	};
