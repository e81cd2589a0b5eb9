// Stand-in for the Batmobi SDK's ad: its icon address.
package com.batmobi;

public class Ad {

	private final String icon;

	public Ad(String icon) {
		this.icon = icon;
	}

	public String getIcon() {
		return icon;
	}
}
