/*
 * Declares two no-argument callbacks, one for selecting and one for deselecting.
 */
package com.dalravik.video.cut.sucess.light;

public interface SelectionCallback {
		
	public void onSelect();
	public void onDeselect();
}
