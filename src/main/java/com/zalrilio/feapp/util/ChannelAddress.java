/*
 * Parses one channel's comma-separated connection settings into arrays: hosts, from and to ports,
 * SSL flags, quote-server hosts with port lists expanded from "start-end" ranges, and
 * market-server hosts and ports. All parsing happens in the constructor, so a malformed number or
 * range throws out of it; the getters then return the parsed data.
 */
package com.zalrilio.feapp.util;

import java.util.ArrayList;

public class ChannelAddress {
   private String channelName;
   private String hosts[];
   private int fromPorts[];
   private int toPorts[];
   private boolean sslEnabled[];
   private String announcementHost;
   private String qsHosts[];
   private ArrayList qsPorts[];
   private String hosts_MS[];
   private int fromPorts_MS[];
   private int toPorts_MS[];
   private String server;

public ChannelAddress(
    String sChannelName, 
    String sHosts, 
    String sFromPorts, 
    String sToPorts,
    String sSSLEnabled,
    String sAnnouncementHost, 
    String sQsHosts, 
    String sQsPorts, 
    String sHosts_MS, 
    String sFromPorts_MS, 
    String sToPorts_MS,
    String server) {
    int i;
    channelName = sChannelName;
    // String.split drops trailing empty entries, so "a,b," gives two hosts, while an empty port
    // string gives one empty entry and makes Integer.parseInt throw.
    hosts = sHosts.split(",");
    String tempPorts[] = sFromPorts.split(",");
    fromPorts = new int [tempPorts.length];
    for (i = 0; i < tempPorts.length; i++) {
      fromPorts[i] = Integer.parseInt(tempPorts[i]);
    }
    tempPorts = sToPorts.split(",");
    toPorts = new int [tempPorts.length];
    for (i = 0; i < tempPorts.length; i++) {
      toPorts[i] = Integer.parseInt(tempPorts[i]);
    }
    String[] tempSSL = sSSLEnabled.split(",");
    sslEnabled = new boolean [tempSSL.length];
    for (i = 0; i < tempSSL.length; i++) {
    	// Any value other than "true" in any letter case, including an empty one, becomes false.
    	sslEnabled[i] = tempSSL[i].equalsIgnoreCase("true");
    }
    announcementHost = sAnnouncementHost;
    qsHosts = sQsHosts.split(",");
    tempPorts = sQsPorts.split(",");
    // One port list per quote-server host; the ports string needs at least as many comma entries
    // as there are hosts.
    qsPorts = new ArrayList [qsHosts.length];
    int j;
    // each quote server port entry is a range "start-end"
    for (i = 0; i < qsHosts.length; i++) {
      ArrayList portList = new ArrayList();
      // An empty entry gives an empty list: hosts "a,b" with ports ",9000-9002" give host a no
      // ports and host b 9000, 9001 and 9002. A start above the end also gives an empty list.
      if (tempPorts[i].length() > 0) {
        String ips = tempPorts[i];
        int startPort = Integer.parseInt(ips.substring(0, ips.indexOf("-")));
        int endPort = Integer.parseInt(ips.substring(ips.indexOf("-") + 1));
        for (j = startPort; j <= endPort; j++) {
          portList.add(new Integer(j));
        }
      }
      qsPorts[i] = portList;
    }
    hosts_MS = sHosts_MS.split(",");
    tempPorts = sFromPorts_MS.split(",");
    fromPorts_MS = new int [tempPorts.length];
    for (i = 0; i < tempPorts.length; i++) {
      fromPorts_MS[i] = Integer.parseInt(tempPorts[i]);
    }
    tempPorts = sToPorts_MS.split(",");
    toPorts_MS = new int [tempPorts.length];
    for (i = 0; i < tempPorts.length; i++) {
      toPorts_MS[i] = Integer.parseInt(tempPorts[i]);
    }
    // server is null when the first ChannelAddressBook constructor builds the address, since it
    // passes null here.
    this.server = server;
  }

  public String getChannelName() {
    return channelName;
  }

  public String[] getHosts() {
    return hosts;
  }

  public int[] getFromPorts() {
    return fromPorts;
  }

  public int[] getToPorts() {
    return toPorts;
  }

  public boolean[] getSSLEnabled() {
    return sslEnabled;
  }

	public String[] getMarketServerHosts() {
		return hosts_MS;
	}

	public int[] getMarketServerFromPorts() {
		return fromPorts_MS;
	}

	public int[] getMarketServerToPorts() {
		return toPorts_MS;
	}


  public String getAnnoucementHost() {
    return announcementHost;
  }

  public String getQsHost(int i) {
    return qsHosts[i];
  }

  /**
   * Copies host i's port list into a new int array; i must be within the quote-server host count.
   */
  public int[] getQsPort(int i) {
    ArrayList portList = qsPorts[i];
    int[] arrayPorts = new int [portList.size()];
    for (int j = 0; j < portList.size(); j++) {
      arrayPorts[j] = ((Integer)portList.get(j)).intValue();
    }
    return arrayPorts;
  }

	public String[] getQsHosts() {
		return qsHosts;
	}

	public ArrayList[] getQsPorts() {
		return qsPorts;
	}

	public String getServer(){ return server; }
}
