/*
 * Callback that a list adapter uses to hand the tapped charter order to its screen.
 */
package com.soltalix.aiyou.demain;

public interface TourCharterItemClickListener {
	public void OnItemClick(TourCharterItemData item);
}
