package ru.melterix.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DjazSearchCommon {
 	
	/**
	 * Wraps each term of two or more characters in a font tag in three casings: capitalised, lower
	 * and upper. Terms match as plain text. Matches are first marked with \u0001 and \u0002, the
	 * text's ampersands and angle brackets are escaped as HTML, and only then the marks become the
	 * tags, so later terms never match inside a tag and the text's own markup is shown as text.
	 */
	public static String setColor(String []search_str, String text)
	{
	  	String col1 =  "#ff6969";

	  	for(int i=0; i<search_str.length; i++)
	  		if(search_str[i].length() > 1)
	  		{
	  			String tmp = "";
	  			tmp +=(""+search_str[i].charAt(0)).toUpperCase();
	  			tmp += search_str[i].substring(1);
	  			text = text.replaceAll(Pattern.quote(tmp) + "|" + Pattern.quote(search_str[i].toLowerCase())
	  					+ "|" + Pattern.quote(search_str[i].toUpperCase()), "\u0001$0\u0002");
	  		}
	  	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
	  			.replace("\u0001", "<font color='"+col1+"'>").replace("\u0002", "</font>");
	}

	public static boolean textExits(String []search_str, String text)
	{
		String regEx = "";
	  	for(int i=0; i<search_str.length; i++)
	  		regEx += (i==0?"":"(.*?)") + Pattern.quote(search_str[i]);
	  	if(text.matches("(?isu).*" + regEx + ".*"))
	  		return true;
	  	return false;
	}
	
	public static String descriptionSplit(String []search_str, String text)
	{
		String regEx = "";
	  	for(int i=0; i<search_str.length; i++)
	  		regEx += (i==0?"":"(.*?)") + Pattern.quote(search_str[i]);
	  	
	  	// Adds up to two words of context on each side of the matched terms.
	  	Pattern p = Pattern.compile("(?isu)(\\W?)((?:\\w+\\W+)?(?:\\w+\\W+)?)" + regEx + "((?:\\w*\\W+\\w+)?(?:\\W+\\w+)?)(\\W?)");
	  	Matcher m = p.matcher(text);
	    String text_tmp = "";
	    if (m.find( ))
	    {
	    	boolean start = false;
	    	boolean end = false;
	    	text_tmp = m.group();
	    	if(text_tmp.length() > 3)
	    	{
	    		// "..." is added unless the snippet's first or last three characters equal the
	    		// text's. A match of three characters or fewer always gets both.
	    		start = text.substring(0, 3).equals(text_tmp.substring(0, 3));
	    		end   = text.substring(text.length() - 3, text.length()).equals(
	    				text_tmp.substring(text_tmp.length() - 3, text_tmp.length()));
	    	}
	    	if(!start)
	    		text_tmp = "..." + text_tmp;
	    	if(!end)
    			text_tmp = text_tmp + "...";	
	    }
	    // When nothing matches, an empty string is coloured and returned.
	    return setColor(search_str, text_tmp);
	}

}
