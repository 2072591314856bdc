/*
 * Callback that receives the SceneItemData of a tapped scene entry.
 */
package com.soltalix.aiyou.demain;

public interface SceneItemClickListener {
	public abstract void  OnItemClick(SceneItemData item);
}
