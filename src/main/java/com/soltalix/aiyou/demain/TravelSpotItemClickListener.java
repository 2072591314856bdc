/*
 * Callback that receives the spot name of a clicked row.
 */
package com.soltalix.aiyou.demain;

public interface TravelSpotItemClickListener {
	public void OnItemClick(String data);
}
