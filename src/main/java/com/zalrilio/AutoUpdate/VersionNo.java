/*
 * Parses a dotted version string into one integer per level and orders two versions level by
 * level; toString rebuilds the dotted form from the parsed numbers.
 */
package com.zalrilio.AutoUpdate;

public class VersionNo {
	private String[] v;
	private int[] versions;
	
	/**
	 * Creates a new instance of VersionNo
	 */
	public VersionNo(String s) {
		v = s.split("\\.");
		// split drops trailing empty strings, so a string made only of dots yields no parts; it
		// then becomes one level, which parses to 0.
		if(v.length==0)
			v = new String[]{s};
		
		versions = new int[v.length];
		for(int i = v.length; i>0;) {
			i--;
			try {
				versions[i] = Integer.parseInt(v[i]);
			} catch(Exception e) {
				// A non-numeric level counts as 0, so "1.x.3" becomes 1.0.3.
				versions[i] = 0;
			}
		}
	}
	
	public int getVersionAt(int level) {
		if(level >= versions.length || level < 0) return -1;
		return versions[level];
	}
	
	public int getVersionCnt() {
		return versions.length;
	}
	
	public int compareTo(VersionNo vs) {
		if(getVersionCnt() >= vs.getVersionCnt()) {
			for(int i=0;i<getVersionCnt();i++) {
				// When all shared levels are equal, the longer version is greater: 1.2.1 against
				// 1.2 returns 1.
				if(i>=vs.getVersionCnt()) return 1;
				
				if(getVersionAt(i) > vs.getVersionAt(i))
					return 1;
				else if(getVersionAt(i) < vs.getVersionAt(i))
					return -1;
			}
		} else {
			for(int i=0;i<vs.getVersionCnt();i++) {
				if(i>=getVersionCnt()) return -1;
				
				if(getVersionAt(i) > vs.getVersionAt(i))
					return 1;
				else if(getVersionAt(i) < vs.getVersionAt(i))
					return -1;
			}			
		}
		return 0;
	}
		
	public String toString() {
		String s = new String("");
		for(int i=0;i<versions.length;i++)
			s+=String.valueOf(versions[i])+".";
		return s.substring(0,s.length()-1);
	}
}
