package com.cisco.net;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class uses the delegation model to load classes.  It loads the classes
 * from the location(s) specified in the URLs passed into it's constructor.
 * This class can also be used in a dynamic fashion by using the addURL(...)
 * method.
 */
public class URLClassLoader extends java.net.URLClassLoader
{
		// The class loader's name
		private String name = null;
		
		/**
		 * Constructor
		 *
		 * @param name The name of the class loader
		 * @param classpath A string delimited by ';' of files containing classes (preferrably .jars)
		 */
		public URLClassLoader(String name, String classpath)
		{
				// Call super class constructor and invoke delegation constructor
				// to parent the super class to the parent class loader
				super(new URL[]{}, URLClassLoader.class.getClassLoader());

				// Convert our classpath to a URL array
				URL[] url = convertToURL(classpath);

				// Add URLs to class loader
				for(int i=0;i<url.length;i++)
				{
						// This goes through the addURL override, so when the parent is also of
						// this type the URL lands in the parent instead of in this loader.
						addURL(url[i]);
				}
				// Set the class loader name
				this.name = name;
		}
		/**
		 * Constructor
		 *
		 * @param name Name of the class loader
		 * @param url Array of URLs classountianing classes (preferrably .jars)
		 */
		public URLClassLoader(String name, URL[] url)
		{
				// Call super class constructor and invoke delegation constructor
				// to parent the super class to the parent class loader
				super(new URL[]{}, URLClassLoader.class.getClassLoader());
				
				// Add URLs to class loader
				for(int i=0;i<url.length;i++)
				{
						addURL(url[i]);
				}
				// Set the class loader name
				this.name = name;
		}
		/**
		 * Constructor
		 *
		 * @param name Name of the class loader
		 * @param url Array of URLs containing classes (preferrably .jars)
		 * @param loader The parent class loader
		 */
		public URLClassLoader(String name, URL[] url, ClassLoader loader)
		{
				// Call super class constructor and pass in the parent
				// class loader specified by the user
				super(new URL[]{}, loader);

				// Add URLs to class loader
				for(int i=0;i<url.length;i++)
				{
						// This goes through the addURL override, so when the given loader is of
						// this type the URLs go to it instead of to this loader.
						addURL(url[i]);
				}
				// Set the class loader name
				this.name = name;
		}
		/**
		 * Adds a URL to the parent class loader if it is of this type,
		 * otherwise to this class loader
		 *
		 * @param url The URL to add
		 */
		@Override
		public void addURL(URL url)
		{
				URLClassLoader myLoader = null;
				ClassLoader parent = getParent();

				// This recurses up the chain, so the URL ends in the topmost unbroken ancestor of
				// this type. getParent() is already set by the super constructor, which is why
				// this also works when called from a constructor.
				if(parent instanceof URLClassLoader)
				{
						myLoader = (URLClassLoader)parent;
						myLoader.addURL(url);
				}
				else
				{
						super.addURL(url);
				}				
		}
		/**
		 * Sets the name of this classloader
		 *
		 * @param name The name of this classloader
		 */
		public void setName(String name)
		{
				this.name = name;
		}
		/**
		 * Gets the name of this classloader
		 *
		 * @return The name of this classloader
		 */
		public String getName()
		{
				return name;
		}
		/**
		 * Overridden toString method
		 *
		 * @return Returns the name of this class loader
		 */
		@Override
		public String toString()
		{
				// This is null when no name was given.
				return name;
		}
		/**
		 * Private method that converts a string of files and/or directories
		 * to URL files.  Each file should be delimited by a ';'.  Any relative paths
		 * entered will be relative to the lib directory under this program's
		 * working directory
		 *
		 * @param classpath A string of files/directories containing classes
		 */
		private URL[] convertToURL(String classpath) {
				String temp;
				// Spaces are not delimiters, so paths containing spaces stay whole, and
				// surrounding whitespace is trimmed. An empty classpath gives an empty array.
				StringTokenizer tokenizer = new StringTokenizer(classpath, ";\t\n\r\f");
				ArrayList list = new ArrayList();
				File myFile=null;
				File parentDir=new File(System.getProperty("user.dir"));
	
				while(tokenizer.hasMoreTokens()) {
						temp = tokenizer.nextToken().trim();
						myFile = new File(temp);
						if (!myFile.isAbsolute()) {
						    // relative paths are resolved against <working dir>/lib
						    myFile=new File(parentDir, "lib"+File.separator+temp);
						}
						try {
							    // File.toURI() appends "/" for an existing directory, which
							    // java.net.URLClassLoader needs in order to read the entry as a
							    // directory rather than a jar.
							    list.add(myFile.toURI().toURL());
						} catch (MalformedURLException e) {
								// Skip this entry; there may be more
						        e.printStackTrace(System.err);
						} 
				}
				return (URL[])list.toArray(new URL[list.size()]);
		}
		 
		/**
		 * Prints usage messages
		 */
		private static void printUsage(){
				System.out.println("Usage: java " + URLClassLoader.class.getName() + " <class loader id> <classpath> <starting class> <starting class arguments>");
		}

		/**
 		 * Loads a class (using a class loader) and calls it's
		 * main method
		 *
		 * @param args The command line arguments
		 */
		public static void main(String args[]) throws Throwable{
				if(args.length < 3){
						printUsage();
						System.exit(1);
				}
				URLClassLoader myLoader = new URLClassLoader(args[0], args[1]);
				// The class is loaded through myLoader so that it and the classes it references
				// resolve against the given classpath. A missing class throws
				// ClassNotFoundException out of main.
				Class myClass = myLoader.loadClass(args[2]);
				// Everything after the class name is passed on to the loaded class's main.
				String[] myArgs = new String[args.length-3];
				for(int i=0;i<myArgs.length;i++){
						myArgs[i] = args[i+3];
				}
				
				// Actual calling of main - required due to class loader
				Class[] parameterTypes = new Class[]{myArgs.getClass()};
				Object[] arguments = new Object[]{myArgs};
				Method mainMethod = myClass.getMethod("main", parameterTypes);
				// Wrapping myArgs in an Object[] passes it as the single String[] argument instead
				// of spreading it, and the null receiver calls the static main. Exceptions thrown
				// by that main arrive wrapped in InvocationTargetException.
				mainMethod.invoke(null, arguments);
		}
}
