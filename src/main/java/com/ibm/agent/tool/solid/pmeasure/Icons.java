/*
 * Loads and caches Swing icons stored as resources in an "icons" folder beside this class's
 * package. get goes through one shared instance whose synchronized get0 checks the cache and loads
 * the icon on a miss. Failed loads are not cached, so every later request for that name repeats
 * the lookup.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class Icons {
	static final Icons instance = new Icons();
	
	HashMap<String, ImageIcon> iconMap = new HashMap<String, ImageIcon>();
	
	public static ImageIcon get(String name){
		return instance.get0(name);
	}
	
	synchronized ImageIcon get0(String name){
		ImageIcon icon = iconMap.get(name);
		if(icon == null){
			icon = loadIcon(name);
			if(icon != null){
				iconMap.put(name, icon);
			}
		}
		
		return icon;
	}
	
	/**
	 * For name "run", tries com/ibm/agent/tool/solid/pmeasure/icons/run.gif, then run.png, then
	 * run.PNG through the system class loader. If none is found, it prints the last path tried and
	 * returns null.
	 */
	ImageIcon loadIcon(String name){
		Class cls = getClass();
		String clsName = cls.getCanonicalName();
		clsName = clsName.replaceAll("\\.", "/");
		int i = clsName.lastIndexOf("/");
		String resName = clsName.substring(0,i)+"/icons/"+name+".gif";
		ClassLoader cl = getClass().getClassLoader();
		URL url = ClassLoader.getSystemResource(resName);
		if(url == null){
			resName = clsName.substring(0,i)+"/icons/"+name+".png";
			cl = getClass().getClassLoader();
			url = ClassLoader.getSystemResource(resName);
		}
		
		if(url == null){
			resName = clsName.substring(0,i)+"/icons/"+name+".PNG";
			cl = getClass().getClassLoader();
			url = ClassLoader.getSystemResource(resName);
		}
		
		if(url == null){
		    System.out.println("icon:"+resName+" was not found");
			return null;
		}
		ImageIcon icon = new ImageIcon(url);
		
		return icon;
	}
}
