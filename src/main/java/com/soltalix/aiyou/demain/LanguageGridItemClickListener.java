/*
 * Callback that receives the languageItemsData entry a user taps in a language grid.
 */
package com.soltalix.aiyou.demain;

public interface LanguageGridItemClickListener {
	public abstract void  OnItemClick(languageItemsData item);
}
