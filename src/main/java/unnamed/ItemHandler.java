package unnamed;

/**
 * Callback contract for menu items.
 */
public interface ItemHandler {

    /**
     * Each method receives the menu item it serves; label returns that item's text.
     */
    public String label(MenuItem item);
    public void activate(MenuItem item);
}
