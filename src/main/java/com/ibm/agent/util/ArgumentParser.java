/*
 * Turns arguments into Properties: "-name:value" maps name to value, and any other argument maps
 * to itself, minus a leading dash if present.
 */
package com.ibm.agent.util;

import java.util.Properties;

public class ArgumentParser {
	public static Properties parseArgs(String[] args){
		Properties props = new Properties();
		if(args.length == 0){
			return props;
		}
		for(int i=0; i<args.length; i++){
			String s = args[i];
			if(s.startsWith("-")){
				s = s.substring(1);
				int index = s.indexOf(":");
				if(index > 0){
					String n = s.substring(0,index);
					String v = s.substring(index+1);
					props.put(n, v);
				}
				else{
					props.put(s,s);
				}
			}
			else{
				props.put(s,s);
			}
		}
		return props;
	}
}
