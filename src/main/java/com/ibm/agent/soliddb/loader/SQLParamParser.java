/*
 * Turns SQL with typed placeholders into JDBC SQL with '?' marks and a matching list of SQLParam
 * objects. parse must run before getSQL or getParams return converted results.
 */
package com.ibm.agent.soliddb.loader;

import java.util.ArrayList;

public class SQLParamParser {
	private static final char PRELOADFILE_SUFFIX = '$';
	private static final char READRESULT_SUFFIX = '%'; 
	private static final char SYSTEMDEFINED_SUFFIX = '#';

	private String sql;
	
	private ArrayList<SQLParam> params = null;

	public SQLParamParser(String sql) {
		this.sql = sql;		
	}
	
	public void parse() throws Exception {
		int len = sql.length();
		
		ArrayList<SQLParam> list = new ArrayList<SQLParam>();
		
		StringBuffer sb = new StringBuffer();
		
		// Each $, % or # starts a placeholder wherever it appears: text up to ':' is the index and
		// the letters after it are the type. E.g. "a=$1:INTEGER and b=%2:VARCHAR" becomes "a=? and
		// b=?" with a RegionLoadInfoParam for 1 and a ResultParam for 2.
		for (int i=0;i<len;i++) {
			char c = sql.charAt(i);
	
			SQLParam param = null;
			
			if (c==PRELOADFILE_SUFFIX) {
				param = new RegionLoadInfoParam();
			} 
			else if (c==READRESULT_SUFFIX) {
				param = new ResultParam();
			} 
			else if (c==SYSTEMDEFINED_SUFFIX) {
				param = new SystemParam();
			}
			
			if (param!=null) {
				StringBuffer nsb = new StringBuffer();

				while (true) {
					i++;
					
					// A placeholder with no ':' before the end of the SQL makes parse throw.
					if (i==len) throw new Exception("no type was found:"+sql);
					
					char cc = sql.charAt(i);
	
					if (cc==':') {
						break;
					}
					else {
						nsb.append(cc);
					}
				}

				String ss = nsb.toString();
				param.setParamIndex(ss);
				
				nsb=new StringBuffer();
				
				while (true) {
					i++;
					
					if (i==len) {
						sb.append('?');											
						break;
					}

					char cc = sql.charAt(i);
	
					// The first non-letter ends the type name and is copied after the '?' so it is
					// kept; digits therefore cannot be part of a type name.
					if (!Character.isLetter(cc)) {
						//next character
						sb.append('?');
						sb.append(cc);
						break;
					}
					else {
						nsb.append(cc);
					}
				}

				//	setting param type
				
				String type = nsb.toString(); 
		
				param.setType(SQLParamTypes.intValue(type));
				
				// Parameters are added in the order their '?' marks appear in the output SQL.
				list.add(param);
			}
			else {
				sb.append(c);
			}
		}
		
		sql = sb.toString();
		params = list;
	}
	
	public String getSQL() {
		return sql;
	}
	
	public ArrayList<SQLParam> getParams() {
		return params;
	}
}
