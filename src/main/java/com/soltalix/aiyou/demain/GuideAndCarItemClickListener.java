/*
 * Receives the order whose row was tapped in GuideAndCarAdapter's list.
 */
package com.soltalix.aiyou.demain;

public interface GuideAndCarItemClickListener {
	public void OnItemClick(GuideAndCarItemData data);
}
