// Stand-in for the Mobvista SDK's campaign: one ad with its icon address.
package com.mobvista.msdk.out;

public class Campaign {

	private final String iconUrl;

	public Campaign(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}
}
