package ca.telronix.adapters;

import ca.telronix.Custom_Classes.BuddyClass;

// holds a dragged buddy together with the size of its view

public class BuddyDragData  {

    /**
     * Fields are final, so the drag payload cannot change during a drag. Width and height give the
     * size of the dragged view.
     */
    public final BuddyClass item;
    public final int width;
    public final int height;

    public BuddyDragData(BuddyClass item, int width, int height) {
        this.item = item;
        this.width = width;
        this.height = height;
    }

} // end buddy drag data
