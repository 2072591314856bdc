/*
 * Callback that receives the CustomerItemData of a tapped customer row.
 */
package com.soltalix.aiyou.demain;

public interface CustomerItemClickListener
{
	void OnItemClick(CustomerItemData item);
}
