package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;
import java.util.Collection;

/*********************************************************************
* splits a line into tokens separated by a delimitor.
* text enclosed in double quotes forms a token of its own,
* and a backslash keeps the following character (the backslash
* itself is kept as well).
**********************************************************************/
public class StringParser {

	String line;

	public StringParser(String line) {
		this.line=line;
	}

	/**
	 * Splits on spaces.
	 */
	public Collection<String> parse() {
		return parse(' ');
	}

	public Collection<String> parse(char delimitor) {
		ArrayList<String> strs=new ArrayList<String>();
		int len=line.length();
		StringBuffer sb=null;
		for (int i=0;i<len;i++) {
			if (sb==null) {
				sb=new StringBuffer();
			}
			char c=line.charAt(i);
			// A backslash as the last character is kept on its own.
			if (c=='\\') {
				sb.append(c);
				i++;
				if (i<len) {
					c=line.charAt(i);
					sb.append(c);
				}
			}else if (c==delimitor) {
				if (sb!=null) {
					String token=sb.toString();
					// Consecutive delimiters give no empty tokens.
					if (token.length()>0) {
						strs.add(token);
					}
				}
				sb=null;
			}else if (c=='"') {
				// Text before the opening quote joins the quoted token; an unclosed quote keeps
				// the rest of the line as one token.
				for (i=i+1;i<len;i++) {
					c=line.charAt(i);
					if (c=='\\') {
						sb.append(c);
						i++;
						if (i<len) {
							c=line.charAt(i);
							sb.append(c);
						}
					}else if (c=='"') {
						String token=sb.toString();
						if (token.length()>0) {
							strs.add(token);
						}
						sb=null;
						break;
					}else{
						sb.append(c);
					}
				}
			}else{
				sb.append(c);
			}
		}
		if (sb!=null) {
			String token=sb.toString();
			// Only the last token is trimmed.
			token=token.trim();
			if (token.length()>0) {
				strs.add(token);
			}
		}
		return strs;
	}
}
