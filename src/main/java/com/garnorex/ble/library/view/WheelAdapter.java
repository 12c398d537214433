package com.garnorex.ble.library.view;

/**
 * The adapter to be used to bind data into contents of the wheel.
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * 
	 * @return the maximum item length
	 */
	public int getMaximumLength();
}
