/*
 * Prints each line of the log file named by the first argument whose text between the first
 * "CETA[" and the next "]" equals one of the remaining arguments.
 */
package com.ibm.agent.tool;

import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashSet;

public class LogReader {
	public static void main(String[] args) {
		try {
			PrintWriter pw = new PrintWriter(System.out);
			String fname = args[0];
			HashSet<String> ids = new HashSet<String>();
			for(int i=0;i<args.length-1;i++) {
				ids.add(args[i+1]);
			}
			FileReader fr = new FileReader(fname);
			LineNumberReader br = new LineNumberReader(fr);
			while(true) {
				int i;
				String line = br.readLine();
				if( line == null ) break;
				
				// For a line containing CETA[42] and the argument 42, s becomes 42 and the line is
				// printed. Lines without the marker or the closing bracket are skipped.
				i = line.indexOf("CETA[");
				if(i<0) continue; 
				String s = line.substring(i+5);
				i = s.indexOf("]");
				if(i<0) continue;
				s = s.substring(0,i);
				if(ids.contains(s)) {
					pw.print(line);
					pw.println();
					pw.flush();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
