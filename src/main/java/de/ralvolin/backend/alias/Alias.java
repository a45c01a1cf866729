/*
 * Holds a location paired with an alias and a creation time in milliseconds, and orders instances
 * by that time so older entries sort first.
 */
package de.ralvolin.backend.alias;

/**
 * Class to store location alias information.
 *
 */
public class Alias implements Comparable{
	private String location;
	private String alias;
	private long timestamp;
	
	/**
	 * Stamps the alias with the current system time; the other constructor takes a given timestamp
	 * instead.
	 */
	public Alias(String location, String alias) {
		this.location = location;
		this.alias = alias;
		this.timestamp = System.currentTimeMillis();
	}
	
	public Alias(String location, String alias, long timestamp) {
		this.location = location;
		this.alias = alias;
		this.timestamp = timestamp;
	}
	
	/**
	 * Returns an empty string instead of null, and the alias getter does the same.
	 */
	public String getLocation() {
		if (location == null)
			return "";
		return location;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getAlias() {
		if (alias == null)
			return "";
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Casts its argument to Alias, so comparing with any other type throws ClassCastException;
	 * equal timestamps compare as 0.
	 */
	@Override
	public int compareTo(Object o) {
		// Aliases are ordered by their timestamps.
		if (this.timestamp < ((Alias)o).timestamp)
			return -1;
		else if (this.timestamp > ((Alias)o).timestamp)
			return 1;
		else
			return 0;
	}	
}
