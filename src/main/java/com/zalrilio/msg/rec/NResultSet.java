package com.zalrilio.msg.rec;

/**
 * Result set of named-field records; its tag set, when there is one, names the fields of every
 * record so the records are written without names.
 */
public class NResultSet {
	private TagSet tagSet;
	
	public NResultSet(TagSet tagSet) {
		this.tagSet = tagSet;
	}
	
	public TagSet getTagSet() {
		return tagSet;
	}
}
