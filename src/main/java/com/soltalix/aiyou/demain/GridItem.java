/*
 * A plain holder for one selectable grid choice: an id, a display name, a price kept as text, and
 * whether it is currently selected.
 */
package com.soltalix.aiyou.demain;

/**
 * One choice of a selection grid (guide rank, car type, language).
 */
public class GridItem {
	private String id;
	private String name;
	private String price;
	/**
	 * False until setSelect is called.
	 */
	private boolean select;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getprice() {
		return price;
	}

	public void setprice(String price) {
		this.price = price;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
