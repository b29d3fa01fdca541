/*
 * Runs java.util.regex operations and returns byte arrays: one method flattens every match's
 * groups into a list of byte arrays, the other returns a replaceAll result. Each call compiles a
 * fresh pattern into the shared static jPattern and jMatcher fields.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PIRegex {
	
	static Pattern jPattern;
	static Matcher  jMatcher;

	/**
	 * modeType 1 selects case-insensitive matching, and any other value uses default flags. The
	 * result has groupCount()+1 entries per match, in order, so a caller splits it by that stride.
	 * For example, pattern (a)(b)? on "a" gives "a", "a", "". No match gives an empty array.
	 */
	public static byte[][] javaRegexStringMatches (String pattern,String sourceString,int modeType) {
		
		
        switch(modeType) {
        	case 0:
        		modeType = 0;
        	break;
        	case 1:
        		modeType = Pattern.CASE_INSENSITIVE;
        		break;
        	default:
        		modeType = 0;
        	break;
        } 		
			
		jPattern = Pattern.compile(pattern, modeType);
        
        jMatcher = jPattern.matcher(sourceString);
        List<byte[]> listSource= new ArrayList<byte[]>();
        listSource.clear();
        
        while(jMatcher.find()) {
            MatchResult mr = jMatcher.toMatchResult();
            // Group 0 is the whole match and groupCount() excludes it, so the loop runs to
            // groupCount() inclusive; groups that did not take part become empty strings.
            for (int nIdx=0; nIdx <= mr.groupCount(); ++nIdx) {
                String temp = mr.group(nIdx);
                if(temp==null )
                   temp="";
                // getBytes() encodes with the platform default charset.
                listSource.add(temp.getBytes());
            }
            
        }
        
        
        return listSource.toArray(new byte[listSource.size()][]);
	}
	
	public static byte[] javaRegexStringReplace (String pattern,String sourceString,String template_str) {
		
		jPattern = Pattern.compile(pattern, 0);
        jMatcher = jPattern.matcher(sourceString);
        
        // The template follows Matcher.replaceAll rules, so $n refers to group n and backslash
        // escapes a literal dollar sign.
        String temp =jMatcher.replaceAll(template_str);
        
        return temp.getBytes();
		
	}

    
}
