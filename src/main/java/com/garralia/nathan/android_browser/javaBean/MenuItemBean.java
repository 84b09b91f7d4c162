/*
 * Holds one menu entry: an int icon value, its label string and a used flag.
 */
package com.garralia.nathan.android_browser.javaBean;

public class MenuItemBean
{
    private int itemIcn;
    private String itemString;
    private boolean isUsed;

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;
    }

    /**
     * Sets all three fields; passing true for isUsed marks the item as used from the start.
     */
    public MenuItemBean(int itemIcn, String itemString, boolean isUsed)
    {
        super();
        this.itemIcn = itemIcn;
        this.itemString = itemString;
        this.isUsed = isUsed;
    }

    /**
     * Leaves isUsed at its default false; use the three-argument form or setUsed to mark the item
     * used.
     */
    public MenuItemBean(int itemIcn, String itemString)
    {
        super();
        this.itemIcn = itemIcn;
        this.itemString = itemString;
    }

    public int getItemIcn() {
        return itemIcn;
    }

    public String getItemString() {
        return itemString;
    }

    public void setItemIcn(int itemIcn) {
        this.itemIcn = itemIcn;
    }

    public void setItemString(String itemString) {
        this.itemString = itemString;
    }
}
