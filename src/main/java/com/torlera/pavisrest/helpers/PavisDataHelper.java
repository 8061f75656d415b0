/*
 * Turns database date strings into compact yyyyMMdd text for the row mappers.
 */
package com.torlera.pavisrest.helpers;

public class PavisDataHelper {

	public static String formatDate(String date){
		if (date == null){
			return "";
		} 
		// The regex drops everything from the first whitespace on, which removes a time part. Then
		// the dashes go, so "yyyy-MM-dd hh:mm:ss" becomes "yyyyMMdd".
		return date.replaceAll("\\s.*","").replace("-", "");
	}
}
