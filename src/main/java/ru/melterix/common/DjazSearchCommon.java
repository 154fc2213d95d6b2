package ru.melterix.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DjazSearchCommon {
 	
	/**
	 * Wraps each term of two or more characters in a font tag in three casings: capitalised, lower
	 * and upper. Terms are used as regular expressions, so metacharacters keep their meaning.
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
	  			text = text.replaceAll(tmp,
    					"<font color='"+col1+"'>" + tmp + "</font>");
	  			text = text.replaceAll(search_str[i].toLowerCase(),
	    					"<font color='"+col1+"'>" + search_str[i].toLowerCase() + "</font>");
	  			text = text.replaceAll(search_str[i].toUpperCase(),
    					"<font color='"+col1+"'>" + search_str[i].toUpperCase() + "</font>");
	  		}
	  	return text;
	}

	public static boolean textExits(String []search_str, String text)
	{
		String regEx = "";
	  	for(int i=0; i<search_str.length; i++)
	  		regEx += (i==0?"":"(.*?)") + search_str[i];
	  	if(text.matches("(?i).*" + regEx + ".*"))
	  		return true;
	  	return false;
	}
	
	public static String descriptionSplit(String []search_str, String text)
	{
		String regEx = "";
	  	for(int i=0; i<search_str.length; i++)
	  		regEx += (i==0?"":"(.*?)") + search_str[i];
	  	
	  	// Adds up to two words of context on each side of the matched terms.
	  	Pattern p = Pattern.compile("(?i)(\\W?)((?:\\w+\\W+)?(?:\\w+\\W+)?)" + regEx + "((?:\\w*\\W+\\w+)?(?:\\W+\\w+)?)(\\W?)");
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
