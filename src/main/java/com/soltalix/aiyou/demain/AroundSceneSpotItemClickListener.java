/*
 * Callback that receives the SceneItemData of a tapped nearby-spot row.
 */
package com.soltalix.aiyou.demain;

// 点击景点进入相应的数据
public interface AroundSceneSpotItemClickListener
{
	void OnItemClick(SceneItemData item);
}
