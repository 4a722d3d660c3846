/*
 * Loads one language's strings and the English strings from the raw langmap resource and answers
 * lookups by key. The constructor maps "none" to "english", parses the file once and records the
 * build time in prefs. Headers containing "native:-:-:" plus a language name open blocks of
 * "key8-->value" lines: the selected block fills nativeStrings and the english block fills
 * fallbackStrings. translate checks native, then English, then returns the key itself. The static
 * languageName turns file language codes into display names for the FAQ dialog.
 */
package com.lorvebex.gpsodometer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/* translate a string into the native language
 * Will fall back to English as well.
 * Will replace any unknown string with itself (English).
 * 
 * Main method is translate(String s)
 * 
 */  
public final class LanguageMap {
		/**
		 * Maps each key to the selected language's text; fallbackStrings does the same for the
		 * english block.
		 */
		private Map nativeStrings = new HashMap(80);
		private Map fallbackStrings = new HashMap(80);
		private String selectedLanguage = null;
		private MyApp app = null;

		public LanguageMap(String selectedLanguage, MyApp app) {
			this.app = app;
			this.selectedLanguage = selectedLanguage;
			String defaultGoodName = selectedLanguage;
			// "none" stands for no explicit choice and loads the English block as the native
			// table.
			if(defaultGoodName.equals("none")) defaultGoodName = "english";
			loadLanguage(defaultGoodName);
			// Rewritten on every construction, so it holds the time of the latest table build.
			app.prefs.edit().putLong("languageBuildTime", System.currentTimeMillis()).commit();
		}
		
		/**
		 * Underscores become hyphens, then prefixes are tested top to bottom and the first match
		 * wins, so "pt-BR" gives "Português". "zh" needs "-c" or "-t" after it, matching is case
		 * sensitive, and anything unmatched keeps the default "english".
		 */
		public static String languageName(String languageCode) { 
			languageCode = languageCode.replace("_", "-");
		
			String name = "english";
			if(languageCode.startsWith("en")) name = "english";
			else if(languageCode.startsWith("es")) name = "Español";
			else if(languageCode.startsWith("fr")) name = "Français";
			else if(languageCode.startsWith("de")) name = "Deutsch";
			else if(languageCode.startsWith("nl")) name = "Nederlands";
			else if(languageCode.startsWith("pt")) name = "Português";
			else if(languageCode.startsWith("ar")) name = "العربية";
		
			else if(languageCode.startsWith("zh-c")) name = "简体中文";
			else if(languageCode.startsWith("zh-t")) name = "繁體中文";
			
			else if(languageCode.startsWith("da")) name = "dansk";
			
			else if(languageCode.startsWith("et")) name = "Eesti";
			else if(languageCode.startsWith("fi")) name = "suomi";
			
			else if(languageCode.startsWith("el")) name = "Ελληνικά";
			else if(languageCode.startsWith("iw") || languageCode.startsWith("he")) name = "עברית";
			else if(languageCode.startsWith("hi")) name = "हिंदी";
			else if(languageCode.startsWith("hu")) name = "magyar";
			else if(languageCode.startsWith("cs")) name = "Čeština";
			else if(languageCode.startsWith("id")) name = "Indonesia";
			else if(languageCode.startsWith("it")) name = "Italiano";
			else if(languageCode.startsWith("pl")) name = "Polski";
			else if(languageCode.startsWith("ja")) name = "日本語";
			else if(languageCode.startsWith("ko")) name = "한국어";
			else if(languageCode.startsWith("lv")) name = "Latviešu";
			else if(languageCode.startsWith("lt")) name = "Lietuvių";
			else if(languageCode.startsWith("no") || languageCode.startsWith("nb")) name = "Norsk";
			else if(languageCode.startsWith("ro")) name = "Română";
			else if(languageCode.startsWith("ru")) name = "русский";
			else if(languageCode.startsWith("sk")) name = "slovenčina";
			else if(languageCode.startsWith("sl")) name = "slovenščina";
			else if(languageCode.startsWith("sv")) name = "Svenska";
			else if(languageCode.startsWith("th")) name = "ไทย";
			else if(languageCode.startsWith("tr")) name = "Türkçe";
			else if(languageCode.startsWith("vi")) name = "Việt Nam";
			else if(languageCode.startsWith("bg")) name = "Български";
			else if(languageCode.startsWith("ca")) name = "català";
			else if(languageCode.startsWith("fa")) name = "فارسی";
			else if(languageCode.startsWith("uk")) name = "українська";
			else if(languageCode.startsWith("ms")) name = "Melayu"; // Malay
			return name;
		}
			
		private void loadLanguage(String selectedLanguage) {
			long start = System.currentTimeMillis();
			
			InputStream inputStream = app.getResources().openRawResource(R.raw.langmap);
			if(inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				boolean native_language_found = false;
				boolean fallback_language_found = false;
				try {
					while (true) {
						String line = reader.readLine();
						if(line == null) break;
						line = line.trim();
						// Lines starting "<!" are skipped as comments, and lines under 3
						// characters are skipped too, so blank lines never end a block.
						if(line.startsWith("<!")) continue;
						if(line.length() < 3) continue;
						// Matched with contains, so any header whose name begins with selectedLanguage
						// opens the block. When selectedLanguage is english this test wins, and only
						// nativeStrings gets filled.
						if(line.contains("native:-:-:"+selectedLanguage)) {
							native_language_found = true;
							continue;
						}
						if(line.contains("native:-:-:english")) {
							fallback_language_found = true;
							continue;
						}
						// The English block ends at its first line without "8-->", such as the
						// next language's header. A later english header would start it again.
						if(fallback_language_found) {
							// a fallback is just for safety.. if we dont find something we just put in English.
							if(line.contains("8-->")) {
								line = line.trim(); 
								// Splits "key8-->value" into "key" and "value". Spaces beside the
								// marker are not trimmed and stay part of the key or value.
								String [] tokens = line.split("8-->");
								fallbackStrings.put(tokens[0], tokens[1]);
							} else {	
								fallback_language_found = false;
							}
						}
						// The selected block ends reading of the whole file at its first non-entry
						// line. If that block comes before the english one, fallbackStrings stays
						// empty.
						if(native_language_found) {
							if(line.contains("8-->")) {
								line = line.trim();
								String [] tokens = line.split("8-->");
								nativeStrings.put(tokens[0], tokens[1]);
							} else
								break;
						}
					}
				} catch (IOException e) {
					// Anything parsed before the failure is kept.
					e.printStackTrace();
				}
				// Closing sits in its own try so it still runs after a read error.
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Example: for "s_error" this returns the selected language's text if present, else the
		 * English text, else "s_error" itself.
		 */
		public String translate(String englishText) {
			String translatedText = englishText;
			if(nativeStrings.keySet().contains(englishText)) { 
				translatedText = (String) nativeStrings.get(englishText);
			} else if(fallbackStrings.keySet().contains(englishText)) {
				// if we dont find something we just put in English.
				translatedText = (String) fallbackStrings.get(englishText);
			} else {
				translatedText = englishText;
			}
			return translatedText;
		}
		
	}
