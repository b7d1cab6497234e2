/*
 * Parses a URL's query string into a JSONObject of URL-decoded key/value pairs, and offers a check
 * for plain decimal number strings.
 */
package com.daldavel.customdialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class Dictionary extends JSONObject{

	public static Dictionary queryDictionary(final String hubURL){
		
		String serverURL = hubURL.replace("c2shub", "http");
		
		Dictionary ret = null;
		try{
			URL url = new URL(serverURL);
			String strQuery = url.getQuery();
			
			// No query gives null, while a malformed URL gives an empty Dictionary.
			if(strQuery != null && strQuery.length() != 0)
				ret = Dictionary.decodeUrl(strQuery);
		}catch(MalformedURLException e){
			ret = new Dictionary();
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	private static Dictionary decodeUrl(final String s){
		Dictionary params = new Dictionary();
		if(s != null){
			String parts[] = s.split("&");
			for(String param : parts){
				String v[] = param.split("=");
				// Only exact key=value pairs are kept: a=b=c and a= are skipped, and a repeated
				// key keeps its last value.
				if(v.length == 2){
					String key = URLDecoder.decode(v[0]);
					String value = URLDecoder.decode(v[1]);
					try {
						params.put(key, value);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return params;
	}
	
	
	public static boolean isNumeric(String str) {
		// Accepts an optional minus, digits and an optional fraction: -1.5 passes, .5 and +1 fail.
		return str.matches("-?\\d+(\\.\\d+)?");
	}
}
