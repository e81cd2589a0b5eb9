// Stand-in for the Mobpower SDK's ad: its title, text and image addresses.
package com.mobpower.api;

public class Ad {

	private final String title;
	private final String body;
	private final String iconUrl;
	private final String imageUrl;

	public Ad(String title, String body, String iconUrl, String imageUrl) {
		this.title = title;
		this.body = body;
		this.iconUrl = iconUrl;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
