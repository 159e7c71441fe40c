package com.obrovel.mzwd.widget;

/**
 * Wheel adapter interface.
 * <p>The adapter supplies the text values of wheel items.
 */
public interface WheelAdapter {
    
    /**
     * Gets count of wheel items
     * @return the count of wheel items.
     */
    public int getItemsCount();
    
    /**
     * Gets maximum length of wheel items.
     * @return maximum length of wheel items
     */
    public int getMaximumLength();
    
    /**
     * Gets value of wheel item by it's index
     * @param index the index of item to get
     * @return the item value
     */
    public String getItem(int index);
}
