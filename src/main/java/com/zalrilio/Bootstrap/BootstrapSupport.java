package com.zalrilio.Bootstrap;

/**
 * Objects must implement this interface to be kicked off by
 * {@link com.zalrilio.Bootstrap.Bootstrap Bootstrap} class.</br>
 * </br>
 * 
 * To spinning up a class in client, user can use;</br>
 * java {@link com.zalrilio.Bootstrap.Bootstrap Bootstrap} <classpath> <{@link com.zalrilio.Bootstrap.BootstrapSupport BootstrapSupport} impliemented Class> <class config>  <Array of arguments>
 */
public interface BootstrapSupport {
	/**
	 * Called when system boot up.
	 */
	public void boot(String[] s) throws Exception;
	
	/**
	 * Called when system shut down.
	 */
	public void shutdown();
}
