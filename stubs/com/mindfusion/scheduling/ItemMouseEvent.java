// Stand-in for the MindFusion item click event (the MindFusion scheduling library is not available
// here).
package com.mindfusion.scheduling;

import com.mindfusion.scheduling.model.Item;

import java.util.EventObject;

public class ItemMouseEvent extends EventObject
{
    private final Item item;
    private final int clicks;

    public ItemMouseEvent(Object source, Item item, int clicks)
    {
        super(source);
        this.item = item;
        this.clicks = clicks;
    }

    public Item getItem()
    {
        return item;
    }

    public int getClicks()
    {
        return clicks;
    }
}
