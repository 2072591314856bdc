/*
 * Callback that receives the CarItemsTypeData a user selected in a grid.
 */
package com.soltalix.aiyou.tourguide;

public interface GridItemClickListener{
	/**
	 * 
	 * @param CarItemsTypeData 用户在GridView中选择的项
	 */
	public void OnItemClick(CarItemsTypeData CarItemsTypeData);
}
