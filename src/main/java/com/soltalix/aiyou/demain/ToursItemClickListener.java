/*
 * Callback that receives the data of a clicked tour entry.
 */
package com.soltalix.aiyou.demain;

public interface ToursItemClickListener {
	public void OnItemClick(TourItemData data);
}
