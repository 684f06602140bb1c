/*
 * Builds lookup tables that map trimmed channel names to ChannelAddress objects. Each input holds
 * one entry per channel, separated by ";", and the same index across inputs describes one channel.
 * The first constructor fills a single table; the other two build one table per server column into
 * channelAddressTableList, the last using the primary lists for column 0 and the switch lists for
 * later columns. Lookups by name use the single table when no server list was given and column 0
 * otherwise, while the server-aware lookup scans the columns.
 */
package com.zalrilio.feapp.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelAddressBook{
    /**
     * channelDelimitor the field delimitor.
     */
    public static final String channelDelimitor = ";";
    
    private ArrayList channelAddressTableList;
    private Hashtable channelAddressTable;

    private String[] channelNames;
    private String[] hosts;
    private String[] fromPorts;
    private String[] toPorts;
    private String[] sslEnabled;
    private String[] announcementHost;
    private String[] qsHosts;
    private String[] qsPorts;
    private String[] hosts_MS;
    private String[] fromPorts_MS;
    private String[] toPorts_MS;
    private String[] serverArr;

    private Logger log = Logger.getLogger("ChannelAddressBook");

	public ChannelAddressBook(String sChannelNames, String sHosts, String sFromPorts, String sToPorts,
			String sSSLEnabled,
			String sAnnouncementHost, String sQsHosts, String sQsPorts, String sHosts_MS, String sFromPorts_MS,
			String sToPorts_MS) {
		// Each field string needs at least as many ";" entries as there are channel names; a
		// shorter one throws inside the loop's try, and that channel is logged and left out.
		channelNames = sChannelNames.split(channelDelimitor);
		channelAddressTable = new Hashtable(channelNames.length);
		hosts = sHosts.split(channelDelimitor);
		fromPorts = sFromPorts.split(channelDelimitor);
		toPorts = sToPorts.split(channelDelimitor);
		sslEnabled = sSSLEnabled.split(channelDelimitor);
		announcementHost = sAnnouncementHost.split(channelDelimitor);
		qsHosts = sQsHosts.split(channelDelimitor);
		qsPorts = sQsPorts.split(channelDelimitor);
		hosts_MS = sHosts_MS.split(channelDelimitor);
		fromPorts_MS = sFromPorts_MS.split(channelDelimitor);
		toPorts_MS = sToPorts_MS.split(channelDelimitor);
		int i = channelNames.length;

		// Walks channels from last to first, so with duplicate names the earliest wins: for
		// "A;B;A" the entry at index 0 overwrites the one at index 2.
		while (i-- > 0) {
			try {
				ChannelAddress channelAddr = new ChannelAddress(channelNames[i].trim(), hosts[i].trim(), fromPorts[i]
						.trim(), toPorts[i].trim(), sslEnabled[i].trim(),
						announcementHost[i].trim(), qsHosts[i].trim(), qsPorts[i].trim(), hosts_MS[i].trim(),
						fromPorts_MS[i].trim(), toPorts_MS[i].trim(), null);
				// Keys are trimmed, so lookups must pass the trimmed name.
				channelAddressTable.put(channelNames[i].trim().toString(), channelAddr);
			} catch (Exception ex) {
				// A failing channel is logged and skipped; the others still load.
				log.log(Level.SEVERE, "Error in Constructor", ex);
			}
		}
	}

	public ChannelAddressBook(String servers, ArrayList sChannelNamesList, ArrayList sHostsList,
			ArrayList sFromPortsList, ArrayList sToPortsList,
			ArrayList sSSLEnabledList,
			ArrayList sAnnouncementHostList, ArrayList sQsHostsList, ArrayList sQsPortsList, ArrayList sHosts_MSList,
			ArrayList sFromPorts_MSList, ArrayList sToPorts_MSList) {
		// servers lists each channel's servers, ";" between channels and "," within one; arrCount
		// becomes the longest list, so "x,y;z" gives 2 columns.
		serverArr = servers.split(channelDelimitor);
		channelAddressTableList = new ArrayList();
		int arrCount = 1;
		for (int k = 0; k < serverArr.length; k++) {
			String[] effectiveServers = serverArr[k].split(",");
			arrCount = Math.max(effectiveServers.length, arrCount);
		}

		for (int j = 0; j < arrCount; j++) {
			// The shared fields are reassigned per column and end up holding the last column's
			// arrays; each list argument needs arrCount elements, since get(j) sits outside the
			// try.
			channelNames = ((String) sChannelNamesList.get(j)).split(channelDelimitor);
			channelAddressTable = new Hashtable(channelNames.length);
			hosts = ((String) sHostsList.get(j)).split(channelDelimitor);
			fromPorts = ((String) sFromPortsList.get(j)).split(channelDelimitor);
			toPorts = ((String) sToPortsList.get(j)).split(channelDelimitor);
			sslEnabled = ((String) sSSLEnabledList.get(j)).split(channelDelimitor);
			announcementHost = ((String) sAnnouncementHostList.get(j)).split(channelDelimitor);
			qsHosts = ((String) sQsHostsList.get(j)).split(channelDelimitor);
			qsPorts = ((String) sQsPortsList.get(j)).split(channelDelimitor);
			hosts_MS = ((String) sHosts_MSList.get(j)).split(channelDelimitor);
			fromPorts_MS = ((String) sFromPorts_MSList.get(j)).split(channelDelimitor);
			toPorts_MS = ((String) sToPorts_MSList.get(j)).split(channelDelimitor);
			int i = channelNames.length;

			while (i-- > 0) {
				try {
					ChannelAddress channelAddr = new ChannelAddress(channelNames[i].trim(), hosts[i].trim(),
							fromPorts[i].trim(), toPorts[i].trim(), sslEnabled[i].trim(),
							announcementHost[i].trim(), qsHosts[i].trim(), qsPorts[i].trim(), hosts_MS[i].trim(),
							fromPorts_MS[i].trim(), toPorts_MS[i].trim(), serverArr[i].split(",")[j].toUpperCase());
					channelAddressTable.put(channelNames[i].trim().toString(), channelAddr);
				} catch (Exception ex) {
					log.log(Level.SEVERE, "Error in Constructor", ex);
				}
			}

			channelAddressTableList.add(channelAddressTable);
		}
	}

  public ChannelAddressBook(
    ArrayList<String> sChannelNamesList,
    ArrayList<String> asHostsList,
    ArrayList<String> asFromPortsList,
    ArrayList<String> asToPortsList,
    ArrayList<String> asSslEnabledList,
    ArrayList<String> announcementHostList,
    ArrayList<String> qsHostsList,
    ArrayList<String> qsPortsList,
    ArrayList<String> msHostsList,
    ArrayList<String> msFromPortsList,
    ArrayList<String> msToPortsList,
    ArrayList<String> serversList, // optional

    // switch host
    ArrayList<String> switchASHostsList,
    ArrayList<String> switchASFromPortsList,
    ArrayList<String> switchASToPortsList,
    ArrayList<String> switchASSslEnabledList,
    ArrayList<String> switchAnnouncementHostList,
    ArrayList<String> switchQSHostsList,
    ArrayList<String> switchQSPortsList,
    ArrayList<String> switchMSHostsList,
    ArrayList<String> switchMSFromPortsList,
    ArrayList<String> switchMSToPortsList
    ) {
      // Without a server list, arrCount stays 1, channelAddressTableList and serverArr stay null,
      // and the single table in channelAddressTable serves lookups.
      int arrCount = 1;
			// Server might be null, so handle that
			if(serversList != null) {
	  	  channelAddressTableList = new ArrayList();
				serverArr = convert2Array(serversList);
				for(int k=0;k<serverArr.length;k++) {
					String[] effectiveServers = serverArr[k].split(",");
					arrCount = Math.max(effectiveServers.length, arrCount);
				}
			}

      for (int j=0;j < arrCount;j++){
        // Column 0 uses the primary lists and later columns the switch lists, with channel names
        // shared; the switch lists are read only when there are at least two columns.
        if (j == 0){
          channelNames = convert2Array(sChannelNamesList);
          hosts = convert2Array(asHostsList);
          fromPorts = convert2Array(asFromPortsList);
          toPorts = convert2Array(asToPortsList);
          sslEnabled = convert2Array(asSslEnabledList);
          announcementHost = convert2Array(announcementHostList);
          qsHosts = convert2Array(qsHostsList);
          qsPorts = convert2Array(qsPortsList);
          hosts_MS = convert2Array(msHostsList);
          fromPorts_MS = convert2Array(msFromPortsList);
          toPorts_MS = convert2Array(msToPortsList);
        } else {
          channelNames = convert2Array(sChannelNamesList);     // common to all
          hosts = convert2Array(switchASHostsList);
          fromPorts = convert2Array(switchASFromPortsList);
          toPorts = convert2Array(switchASToPortsList);
          sslEnabled = convert2Array(switchASSslEnabledList);
          announcementHost = convert2Array(switchAnnouncementHostList);
          qsHosts = convert2Array(switchQSHostsList);
          qsPorts = convert2Array(switchQSPortsList);
          hosts_MS = convert2Array(switchMSHostsList);
          fromPorts_MS = convert2Array(switchMSFromPortsList);
          toPorts_MS = convert2Array(switchMSToPortsList);
        }
        channelAddressTable = new Hashtable(channelNames.length);
        int i = channelNames.length;

        while (i-- > 0) {
          try {
            ChannelAddress channelAddr = new ChannelAddress(channelNames[i].trim(), hosts[i].trim(), fromPorts[i].trim(), toPorts[i].trim(), sslEnabled[i].trim(),
              announcementHost[i].trim(), qsHosts[i].trim(), qsPorts[i].trim(), hosts_MS[i].trim(), fromPorts_MS[i].trim(), toPorts_MS[i].trim(),
							(serverArr == null || serverArr.length==0 ? null : serverArr[i].split(",")[j].toUpperCase()));
              channelAddressTable.put(channelNames[i].trim().toString(), channelAddr);
          } catch (Exception ex) {
            log.log(Level.SEVERE, "Error in Constructor", ex);
          }
        }
				if(channelAddressTableList != null)
        	channelAddressTableList.add(channelAddressTable);
      }
    }
  
  /**
   * Copies the list into a new array of the same size; a null list throws.
   */
  private String[] convert2Array(ArrayList<String> obj){
    String[] arrStr = new String[obj.size()];
    return obj.subList(0,obj.size()).toArray(arrStr);
  }

  /**
   * Picks the table as getChannelAddress(String) does: the single table without servers, column 0
   * with them.
   */
  public boolean contains(String channelName){
    if(serverArr == null){
      return channelAddressTable.containsKey(channelName);
    }
      return ((Hashtable)channelAddressTableList.get(0)).containsKey(channelName);
  }
      
  public ChannelAddress getChannelAddress(String channelName) {
    if(serverArr == null){
      return (ChannelAddress)channelAddressTable.get(channelName);
    }
    return (ChannelAddress)((Hashtable)channelAddressTableList.get(0)).get(channelName);
  }

	/**
	 * Returns the first column's address whose server equals the upper-cased argument, so "abc"
	 * matches a stored "ABC". A column lacking the channel, an address with a null server, or a
	 * book without columns throws inside the loop, and the catch returns null without checking
	 * later columns.
	 */
	public ChannelAddress getChannelAddress(String server,String channelName) {
			try {
				for(int i=0; i<channelAddressTableList.size(); i++) {
					ChannelAddress channelAddress = (ChannelAddress)((Hashtable)channelAddressTableList.get(i)).get(channelName);
					if(channelAddress.getServer().equals(server.toUpperCase())) {
							return channelAddress;
						}
				}
				return null;
			} catch (Exception ex){
					log.log(Level.SEVERE,"err in getting channel address with account Type, return null",ex);
					return null;
			}
	}
  
  /**
   * Returns the names from the last column built, which the third constructor shares across
   * columns.
   */
  public String[] getChannelNames() {
    return channelNames;
  }
  
}
