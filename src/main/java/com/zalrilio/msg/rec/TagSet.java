package com.zalrilio.msg.rec;

/**
 * The tags shared by the records of a result set, in field order; tags match ignoring case.
 */
public class TagSet {
	private String[] tags;
	
	public TagSet(String[] tags) {
		this.tags = tags;
	}
	
	public int getIndexByTag(String pTag) throws FieldNotFoundException {
		for (int i=0; i<tags.length; i++) {
			if (tags[i].equalsIgnoreCase(pTag))
				return i;
		}
		throw new FieldNotFoundException ("Field was not found: " + pTag);
	}
	
	public boolean containsTag(String pTag) {
		for (int i=0; i<tags.length; i++) {
			if (tags[i].equalsIgnoreCase(pTag))
				return true;
		}
		return false;
	}
}
