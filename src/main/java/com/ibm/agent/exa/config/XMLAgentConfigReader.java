package com.ibm.agent.exa.config;

import com.ibm.agent.config.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.xml.sax.InputSource;

/**
 * This class provides a how to get config file for the agent.
 * The config file is looked up as a file, as a URL, or as a class path resource.
 */
public abstract class XMLAgentConfigReader
{
	private static final String COMPONENT = XMLAgentConfigReader.class.getName();

	private static final String DEFAULT_FILENAME = "cetaconfig.xml";
	private static String defaultFileName = DEFAULT_FILENAME;
	private static final HashMap<String, String> parsedFileNames = new HashMap<String, String>();

	/**
	 * Reset the file name for the default config file.
	 *
	 * @param fname The name of the default config file.
	 */
	public static void setDefaultConfigFile(String fname) {
		defaultFileName = fname;
	}

	/**
	 * Get Input Stream for a config file.
	 * If it can not get input stream for the given fileName,
	 * it will get input stream for the default.
	 *
	 * @param fileName The name of the config file.
	 * @return The InputStream of the config file.
	 * @throws IOException if none of the given name nor the default name is readable.
	 */
	public static InputStream getConfigInputStream(String fileName)
	throws IOException
	{
		InputStream in = null;
		if( fileName != null && fileName.length() > 0 ) {
			in = getInputStream(fileName);
			if( in != null ) {
				synchronized( parsedFileNames ) {
					parsedFileNames.put(fileName, fileName);
				}
				return in;
			}
		}

		in = getInputStream(defaultFileName);
		if( in != null ) {
			synchronized( parsedFileNames ) {
				parsedFileNames.put(fileName, defaultFileName);
			}
			return in;
		}

		String msg = "no configuration file was found: " + fileName + "(" + defaultFileName + ")";
		Log.error("EXA00250E", XMLAgentConfigReader.class.getName(),
				"getConfigInputStream", new Object[]{fileName, defaultFileName});
		throw new IOException(msg);
	}

	/**
	 * Get an InputSource for a config file.
	 * @param fileName
	 * @return InputSource instance
	 * @throws IOException
	 */
	public static InputSource getConfigInputSource(String fileName)
	throws IOException
	{
		InputStream in = getConfigInputStream(fileName);
		return new InputSource(in);
	}

	/**
	 * Return the config file that has been read successfully with the given fileName.
	 * It will return the fileName or the name of default config file
	 * or null if non of the names can be read.
	 */
	public static String getParsedFileName(String fileName)
	{
		synchronized( parsedFileNames ) {
			return parsedFileNames.get(fileName);
		}
	}

	private static InputStream getInputStream(String fileName)
	throws IOException
	{
		File f = new File(fileName);
		if (f.exists() && f.isFile() && f.canRead()) {
			Log.info("EXA99999X", COMPONENT, "getInputStream", new Object[]{"Reading from file: " + fileName});
			return new FileInputStream(f);
		}

		try {
			URL url = new java.net.URL(fileName);
			InputStream is = url.openStream();
			Log.info("EXA99999X", COMPONENT, "getInputStream", new Object[]{"Reading from URL: " + fileName});
			return is;
		} catch (IOException e) {
			// not a readable URL; fall back to class path resources
		}

		ClassLoader cl = XMLAgentConfigReader.class.getClassLoader();
		URL url = cl.getResource("META-INF/" + fileName);
		if( url != null ) {
			Log.info("EXA99999X", COMPONENT, "getInputStream", new Object[]{"Reading from resource: META-INF/" + fileName});
			return url.openStream();
		} else {
			url = cl.getResource(fileName);
			if ( url != null ) {
				Log.info("EXA99999X", COMPONENT, "getInputStream", new Object[]{"Reading from resource: " + fileName});
				return url.openStream();
			}
		}

		return null;
	}
}
