/*
 * Holds one server endpoint: host, port and SSL flag. Two addresses are equal when all three
 * match. The hash comes from toString, which is built from the same three fields, so equal
 * addresses hash alike.
 */
package com.zalrilio.conn.client;

public class ServerAddress {
	private String ip;
	private int port;
	private boolean ssl;
	
	public ServerAddress(String ip, int port, boolean ssl) {
		this.ip = ip;
		this.port = port;
		this.ssl = ssl;
	}
	
	public String getIP() {
		return ip;
	}
	
	public int getPort() {
		return port;
	}
	
	public boolean isSSL() {
		return ssl;
	}
	
	public boolean equals(Object o) {
		if(this==o) return true;
		
		if(o instanceof ServerAddress)
			if(((ServerAddress)o).ip.equals(ip)&&
			   ((ServerAddress)o).port==port&&
			   ((ServerAddress)o).ssl==ssl) {
				return true;
			}
		
		return false;
	}
	
	public String toString() {
		return ip + ":" + String.valueOf(port) + ", " + "isSSL:"+ String.valueOf(ssl);
	}
	
	public int hashCode() {
		return toString().hashCode();
	}
}
