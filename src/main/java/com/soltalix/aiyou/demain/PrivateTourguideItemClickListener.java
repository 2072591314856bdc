/*
 * Callback that receives the PrivateTourguideItemData for a tapped order row.
 */
package com.soltalix.aiyou.demain;

public interface PrivateTourguideItemClickListener {
		public abstract void  OnItemClick(PrivateTourguideItemData item);
	}
