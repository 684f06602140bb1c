/*
 * Starts an application by loading a BootstrapSupport class from a path under the working
 * directory and calling its boot method. If that attempt throws, it tries a second path, class and
 * config instead. main takes these six settings from the first six arguments and passes the
 * remaining arguments on, with the chosen config placed in front of them.
 */
package com.zalrilio.Bootstrap;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class Bootstrap {
	public final static String separator = System.getProperty("file.separator"); 	

	public Bootstrap(String bootstrapClasspath, String bootstrapClass, String bootstrapConfig, String bkBootstrapClasspath, String bkBootstrapClass, String bkBootstrapConfig, String[] argument) {

		String userDir = new File("").getAbsolutePath();
		
		// Slot 0 is kept for the config of whichever class gets booted, so two extra arguments a
		// and b give {config, a, b}.
		String[] paramaters = new String[argument.length+1];
		for(int i=argument.length;i-->0;)
			paramaters[i+1] = argument[i];
				
		try {
			{
				File f1 = new File(userDir + separator + bootstrapClasspath);
				URL[] url = new URL[1];
				url[0] = f1.toURL();
				URLClassLoader ldr = new URLClassLoader(url);
				
				BootstrapSupport ins = (BootstrapSupport)ldr.loadClass(bootstrapClass).newInstance();
				
				paramaters[0] = bootstrapConfig;
				
				ins.boot(paramaters);
				// Returning here skips the backup. Any exception above, including one thrown by
				// boot, falls through to the backup attempt.
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	
		// Fall back to the backup bootstrap
		try
		{
			File f1 = new File(userDir +separator + bkBootstrapClasspath);
			URL[] url = new URL[1];
			url[0] = f1.toURL();
			URLClassLoader ldr = new URLClassLoader(url);
			
			BootstrapSupport ins = (BootstrapSupport)ldr.loadClass(bkBootstrapClass).newInstance();
			
			paramaters[0] = bkBootstrapConfig; 
			
			ins.boot(paramaters);
		} catch(Exception e) {
			e.printStackTrace();
		}			
	}
	

	public static void main(String[] args) {
		if(args.length < 6) {
			System.out.println("Usage: Bootstrap <bootstrap classpath> <bootstrap class> <bootstrap config> <bk bootstrap classpath> <bk bootstrap class> <bk bootstrap config> <classpath> <class> <class config> <Array of arguments String[]>");
			System.exit(0);
		}
		
		String[] argument = new String[args.length - 6];
		for (int i = 6, j = 0; i < args.length; i++)	
			argument[j++] = args[i];
		
		new Bootstrap(args[0], args[1], args[2], args[3], args[4], args[5], argument);

	}

}
