/*
 * Checks whether a whole string matches a regular expression.
 */
package com.drarerel.ecsh.common;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Regexp {
	//正则部件
	private static Pattern p = null;
	private static Matcher m = null;
	
	
	public static boolean inputChecking(String str,String regexp)
	{
		return commonPart(str, regexp);
		
	}

	private static boolean commonPart(String str,String regexp)
	{
		// Compiles the pattern on every call and stores it and its matcher in static fields that
		// each call overwrites.
		p = Pattern.compile(regexp);
		m = p.matcher(str);
		Log.d("test","string:"+str+",res:"+m.matches());
		// matches() needs the entire string to match: the pattern \d+ accepts "123" but not
		// "a123".
		return m.matches();
	}
}
