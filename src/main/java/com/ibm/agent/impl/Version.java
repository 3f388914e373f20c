/*
 * Keeps one process-wide Version whose static methods report the product name and version text.
 * They also tell whether the Calendar expiry serialized in ceta.lic, in the working directory, has
 * passed. setVersion swaps that instance under a lock, and the static getters delegate to
 * whichever instance is current. main either writes that file or prints its date.
 */
package com.ibm.agent.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.TimeZone;

public class Version { 
	static Version version = new Version();
	static Object lock = new Object();
	
	public static void setVersion(Version v) {
		synchronized(lock) {
			version = v;
		}
	}
	
	public static boolean isExpired () {
		return version.isExpired0();
	}
	
	public static Calendar getExpireDate () {
		return version.expireDate;
	}
	
	public static String getInfo() {
		return version.getInfo0();
	}
	
	public static String getLongName() {
		return version.getLongName0();
	}
	
	
	/**
	 * makeInfo builds info once in the constructor, so changing these fields later alters getInfo
	 * only if makeInfo runs again.
	 */
	protected String date = "20110801";
	protected String majorVersion = "4";
	protected String minorVersion = "0";
	protected String name = "AFDG";
	protected String longName = "Agent Framework for DataGrid base edition";
	protected String info;
	/**
	 * Stays null until isExpired0 has read the file successfully.
	 */
	protected Calendar expireDate = null;
	
	public Version() {
		makeInfo();
	}
	
	protected void makeInfo() {
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(" ");
		sb.append(longName);
		sb.append(" version "); 
		sb.append(majorVersion);
		sb.append(".");
		sb.append(minorVersion);
		sb.append(" release date:");
		sb.append(date);
		info = sb.toString();
	}
	
	protected String getInfo0() {
		return info;
	}
	
	protected String getLongName0() {
		return longName;
	}
	
	/**
	 * Resolves only primitive arrays, String, and Calendar or TimeZone types. Any other class
	 * named in the stream throws InvalidClassException before an object of it is built.
	 */
	private static ObjectInputStream openCalendarStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				if ((c.isArray() && c.getComponentType().isPrimitive())
						|| c == String.class
						|| Calendar.class.isAssignableFrom(c)
						|| TimeZone.class.isAssignableFrom(c))
					return c;
				throw new InvalidClassException(desc.getName(), "unexpected class in license file");
			}
		};
	}
	
	/**
	 * Returns true for a missing file, any read or cast failure, or a stored time before now. It
	 * returns false only when the stored time is at or after the current time.
	 */
	boolean isExpired0() {
		try {
			File file = new File("ceta.lic");
			if(!file.exists())
				return true;
			FileInputStream fin = new FileInputStream(file);
			
			ObjectInputStream oin = openCalendarStream(fin);
			Calendar cal = (Calendar) oin.readObject();
			expireDate = cal;
			
			long expire = cal.getTimeInMillis();
			long current = System.currentTimeMillis();
			if(expire >= current)
				return false;
		} catch (Exception e) {
		}
		
		return true;

	}
	
	public static void main(String[] args) {
		try {
			// Any argument selects write mode, which then reads three arguments: year, month and
			// day.
			if(args.length >0) {
				String yyyy = args[0];
				String mm = args[1];
				String dd = args[2];
				Calendar cal = Calendar.getInstance();
				// Calendar months start at zero, so a month argument of 1 becomes 0; the hour,
				// minute and second are set to zero.
				cal.set(Integer.parseInt(yyyy),Integer.parseInt(mm)-1,Integer.parseInt(dd),0,0,0);
				File file = new File("ceta.lic");
				FileOutputStream fout = new FileOutputStream(file);
				ObjectOutputStream oout = new ObjectOutputStream(fout);
				oout.writeObject(cal);
				oout.flush();
				oout.close();
				fout.close();
			} else {
				File file = new File("ceta.lic");
				if(file.exists()) {
					FileInputStream fin = new FileInputStream(file);
					
					ObjectInputStream oin = openCalendarStream(fin);
					Calendar cal = (Calendar) oin.readObject();			
					System.out.println("Expired date is "+ cal.getTime());
				} else {
					System.out.println("failed to open file:"+file);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
