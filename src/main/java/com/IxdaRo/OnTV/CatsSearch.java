/*
 * Holds one category for the chooser screen: its id, kind description and name as read from the
 * database, plus a selected flag. The flag lives only in memory; the chooser activity sets it from
 * the chosen-categories table and writes changes back itself.
 */
package com.IxdaRo.OnTV;

class CatsSearch
{
    private String Menu_Category_Kind_Desc_PL;
    private long Menu_Category_ID;
    private String Menu_Category_Name_PL;
    /**
     * Starts false until the chooser sets it from the chosen table or a click.
     */
    private boolean isSelected;

    public void setMenu_Category_Kind_Desc_PL(String Menu_Category_Kind_Desc_PL)
    {
        this.Menu_Category_Kind_Desc_PL = Menu_Category_Kind_Desc_PL;
    }

    public void setMenu_Category_ID(long Menu_Category_ID)
    {
        this.Menu_Category_ID = Menu_Category_ID;
    }

    public void setMenu_Category_Name_PL(String Menu_Category_Name_PL)
    {
        this.Menu_Category_Name_PL = Menu_Category_Name_PL;
    }

    public void setSelected(boolean selected)
    {
        isSelected = selected;
    }

    public String getMenu_Category_Kind_Desc_PL()
    {
        return Menu_Category_Kind_Desc_PL;
    }

    public long getMenu_Category_ID()
    {
        return Menu_Category_ID;
    }

    public String getMenu_Category_Name_PL()
    {
        return Menu_Category_Name_PL;
    }

    public boolean isSelected()
    {
        return isSelected;
    }
}
