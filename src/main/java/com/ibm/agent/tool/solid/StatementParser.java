/*
 * Splits SQL text with three independent static methods that share no state. parse cuts a script
 * into statements at semicolons outside quoted literals. getTokens splits one string at commas
 * outside quotes and parentheses. getFirstToken cuts text at the first of a set of separator
 * characters.
 */
package com.ibm.agent.tool.solid;

import java.io.BufferedReader;
import java.util.ArrayList;

public class StatementParser {
	/**
	 * Lines are trimmed, and blank and "--" lines are skipped even while a literal is open. Tabs
	 * become spaces, and lines are joined by a space, or by a newline when a literal continues. A
	 * backslash inside a literal keeps the next character, and text after the last semicolon is
	 * not returned. "select 1; select 'a;b';" gives "select 1" and " select 'a;b'".
	 */
	static public ArrayList<String> parse(BufferedReader br ) throws Exception {
		
		StringBuffer sb = new StringBuffer();
		
		ArrayList<String> statements = new ArrayList<String>();
		String line;
		boolean inLiteral = false;
		while (true) {
			line = br.readLine();
			if (line == null) {
				break;
			}
			line = line.trim();
			if (line.startsWith("--") || line.length() == 0) {
				continue;
			}
			line = line.replace("\t", " ");
			
			
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				
				if (inLiteral || c == '\'') {
					if (!inLiteral) {
						sb.append(c);
						// Steps past the opening quote so the inner loop does not take it as the
						// closing one.
						i++;
					}
					inLiteral = true;
					for (; i < line.length(); i++) {
						c = line.charAt(i);
						sb.append(c);
						if (c == '\'') {
							inLiteral = false;
							break;
						}
						if (c == '\\') {
							i++;
							if (i >= line.length()) {
								break;
							}
							c = line.charAt(i);
							sb.append(c);
						}
					}
					continue;
				}
				
				if (c == ';') {
					statements.add(sb.toString());
					sb = new StringBuffer();
					continue;
				}
				sb.append(c);
			}
			if (sb.length() > 0) {
				sb.append(inLiteral ? '\n' : ' ');
			}
		}
		return statements;
		
		
	}

	/**
	 * Splits at commas and trims each token. Quoted text is copied with the backslash dropped
	 * before an escaped character, and parenthesised text is copied up to the first ')'. "a INT, b
	 * DEC(10,2), 'x,y'" gives "a INT", "b DEC(10,2)" and "'x,y'"; empty input gives one empty
	 * token.
	 */
	static public ArrayList<String> getTokens(String token) {
		ArrayList<String> tokens = new ArrayList<String>();
		int length = token.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			char c = token.charAt(i);
			if (c == '\'') {
				sb.append(c);
				i++;
				for (; i < length; i++) {
					c = token.charAt(i);
					if (c == '\\') {
						i++;
						c = token.charAt(i);
						sb.append(c);
						continue;
					}
					if (c == '\'') {
						sb.append(c);
						break;
					}
					sb.append(c);
				}
				continue;
			}
			if (c == ',') {
				tokens.add(sb.toString().trim());
				sb = new StringBuffer();
				continue;
			}
			if (c == '(') {
				for (; i < length; i++) {
					c = token.charAt(i);
					sb.append(c);
					if (c == ')') {
						break;
					}
				}
				continue;
			}
			sb.append(c);
		}
		tokens.add(sb.toString().trim());
		return tokens;
	}

	/**
	 * Returns the text before the first separator, the rest after it, and that separator as a
	 * string. "INT NOT NULL" with a space separator gives "INT", "NOT NULL" and " "; with no
	 * separator present, the whole text comes back with two nulls.
	 */
	static public String[] getFirstToken(String text, char[] sep){
		String[] ret = new String[3];
		StringBuffer sb = new StringBuffer();
		int i;
		for (i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			for (int j = 0; j < sep.length; j++) {
				if (c == sep[j]) {
					ret[0] = sb.toString();
					ret[1] = text.substring(i+1);
					ret[2] = new String(new char[]{c});
					return ret;
				}
			}
			sb.append(c);
		}
		ret[0] = sb.toString();
		if (i == text.length()) {
			ret[1] = null;
			ret[2] = null;
		} else {
			ret[1] = text.substring(i+1);
			ret[2] = null;
		}
		return ret;
	}

	
}
