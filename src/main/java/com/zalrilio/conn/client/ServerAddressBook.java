package com.zalrilio.conn.client;

import java.util.ArrayList;
import java.util.Random;

/**
 * Storing a book consisting of the all addresses to connect to Server
 * A random connection to address will be used in connecting to the server
 */

public class ServerAddressBook {
	ArrayList allAddresses = new ArrayList();
	ArrayList availableAddresses = new ArrayList();
	
	/**
	 * @Param ips array of servers ip
	 * @Params starPorts array of start Port number connecting to server of the corresponding ips
	 * @Params endPorts array of end Port number connecting to server of the corresponding ips
	 * @Params sslFlags array of flag indicating SSL connection to the corresponding ips
	 */

	public ServerAddressBook(String[] ips, int[] startPorts, int[] endPorts, boolean[] sslFlags) {
		// Each ip becomes one address per port in its inclusive range: start 8000 and end 8002
		// give three addresses. The four arrays must be the same length, and a start above the end
		// adds none.
		for(int i=ips.length;i-->0;) {
			for(int j=startPorts[i];j<=endPorts[i];j++) {
				ServerAddress serverAddress = new ServerAddress(ips[i], j, sslFlags[i]);
				allAddresses.add(serverAddress);
				availableAddresses.add(serverAddress);
			}
		}
	}
	
	/**
	 * Reset addressBook
	 */
	public void reset() {
		availableAddresses.clear();
		// Only the addresses are copied; the same objects are shared between both lists.
		for(int i=allAddresses.size();i-->0;)
			availableAddresses.add(allAddresses.get(i));
	}
	
	/**
	 * Return next address
	 * @Return next server address in the book
	 */
	public ServerAddress next() {
		if(availableAddresses.size() <=0) return null;
		
		// A new generator is seeded from the clock on each call, and the chosen address is removed
		// so it is not returned again until reset.
		Random rand = new Random(System.currentTimeMillis());
		int k = rand.nextInt(availableAddresses.size());
		return (ServerAddress)availableAddresses.remove(k);
	}
}
