package unnamed;

import java.util.Vector;

/**
 * Menu tree whose selected item supplies the soft-key commands. The slots are static, so every
 * Menu instance shares them, and the most recent refreshSlots call decides what they hold.
 */
public final class Menu {
    private String name;
    public Vector children = new Vector();
    private Menu parent = null;
    private Menu sibling = null;
    private int selected = -1;
    private MenuListener listener = null;
    private boolean wrapping = false;
    private static int slotCount = 3;

    /**
     * Fixed length of slotCount (3). Index 1 doubles as the back slot when a sibling menu exists.
     */
    private static Command[] slots = new Command[slotCount];

    public Menu(MenuListener l) {
        listener = l;
    }

    /**
     * Depth-first search that returns the first item whose label equals caption, descending into
     * ListItem submenus in child order. Returns null if nothing matches. caption must not be null,
     * because it is dereferenced.
     */
    public final MenuItem findItem(String caption) {
        MenuItem res = null;
        for (int i = 0; i < this.children.size(); i++) {
            MenuItem item = (MenuItem)this.children.elementAt(i);
            if (caption.equals(item.getLabel())) {
                res = item;
                break;
            } else if (item instanceof ListItem) {
                ListItem itemList = (ListItem) item;
                if (itemList.getMenu() != null) {
                    res = itemList.getMenu().findItem(caption);
                }
                if (res != null) {
                    break;
                }
            }
        }
        return res;
    }

    public final void enableWrap(boolean enableWrapping) {
        this.wrapping = enableWrapping;
    }

    public final void addItem(MenuItem item) {
        this.children.addElement(item);
        item.setSubMenu(this);
    }
    public final void insertItem(MenuItem item, int i) {
        if (item != null) {
            if (i <= this.children.size()) {
                this.children.insertElementAt(item, i);
                item.setSubMenu(this);
            }
        }
    }

    public final void setSibling(Menu menu) {
        this.sibling = menu;
    }

    public final Menu getSibling() {
        return this.sibling;
    }

    /**
     * Clearing parent makes this menu the root that selectNext and selectPrevious act on.
     */
    public final void select(int i) {
        this.parent = null;
        this.selected = i;
        refreshSlots();
    }

    /**
     * With no selection or no children, every slot starts empty and only the back command can be
     * added.
     */
    final void refreshSlots() {
        Command[] temp = null;
        if (this.selected >= 0 && this.children.size() > 0) {
            MenuItem item = (MenuItem) children.elementAt(this.selected);
            temp = item.getItemArray(slotCount);
        }
        if (temp == null) {
            temp = new Command[slotCount];
        }

        // Add back button if sibling exists
        if (this.sibling != null && temp[1] == null) {
            // Command id 1 is the one handleKey treats as back. It is added only if the item left
            // slot 1 free.
            temp[1] = new Command(1);
        }

        // Update slots whose command changed
        for (int i = 0; i < slotCount; i++) {
            // Slots that are null both before and after are left alone. A slot is replaced when it
            // gains or loses a command, or when the command name differs.
            if (slots[i] != null || temp[i] != null) {
                boolean shouldUpdate = (slots[i] == null && temp[i] != null) ||
                        (slots[i] != null && temp[i] == null);
                if (shouldUpdate) {
                    slots[i] = temp[i];
                    if (listener != null) {
                    }
                } else if (!slots[i].getName().equals(temp[i].getName())) {
                    slots[i] = temp[i];
                }
            }
        }
    }
    /**
     * Navigate through the menu by delta, skipping non-selectable items.
     * Updates the selected index (wrapping around if enabled) and refreshes slots.
     * @param delta Navigation direction (+1 or -1)
     */
    private void moveSelection(int delta) {
        // Skips forward or backward past items that are not selectable. Running off an end without
        // wrapping leaves the selection and slots unchanged. With wrapping, the selection lands on
        // the last or first index directly.
        int nextIndex = this.selected + delta;
        while (nextIndex >= 0 && nextIndex < this.children.size()) {
            if (((MenuItem) this.children.elementAt(nextIndex)).isSelectable()) {
                break;
            }
            nextIndex += delta;
        }
        if (nextIndex >= 0 && nextIndex < this.children.size()) {
            this.selected = nextIndex;
        } else {
            if (!this.wrapping) {
                return;
            }
            // With delta -1, stepping from index 0 reaches -1 and wraps to size-1. With delta +1,
            // stepping past the end gives size and wraps to 0.
            if (nextIndex == -1) {
                this.selected = this.children.size() - 1;
            }
            if (nextIndex == this.children.size()) {
                this.selected = 0;
            }
        }
        refreshSlots();
    }


    /**
     * Navigation always acts on the outermost menu in the parent chain, not on this one.
     */
    public final void selectNext() {
        Menu thisMenu = this;
        while (thisMenu.parent != null) {
            thisMenu = thisMenu.parent;
        }
        thisMenu.moveSelection(1);
    }

    public final void selectPrevious() {
        Menu thisMenu = this;
        while (thisMenu.parent != null) {
            thisMenu = thisMenu.parent;
        }
        thisMenu.moveSelection(-1);
    }

    public final Menu getRoot() {
        Menu temp = this;
        while (temp.parent != null) {
            temp = temp.parent;
        }
        return temp;
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * The listener is used without a null check here and is told about the parent menu. Selecting
     * index 0 on the parent then clears the parent's own parent link.
     */
    public final void setParent(Menu menu) {
        this.parent = menu;
        if (this.parent != null) {
            this.listener.onMenuChanged(this.parent);
            this.parent.select(0);
        } else {
            refreshSlots();
        }
    }

    /**
     * Recurses to the top of the parent chain first. At the top, the sibling becomes the active
     * menu with its parent cleared.
     */
    public final void goBack() {
        if (this.parent != null) {
            this.parent.goBack();
            if (this.listener != null) {
                this.listener.onMenuChanged(this.parent.sibling);
            }
        } else if (this.sibling != null) {
            this.sibling.setParent(null);
            if (this.listener != null) {
                this.listener.onMenuChanged(this.sibling);
            }
        }
    }

    /**
     * slot must be 0 to 2. Any command other than back goes to the selected item, which requires
     * selected to be a valid index.
     */
    public final void handleKey(int slot) {
        Menu menu = this;
        Command command = slots[slot];
        if (command != null) {
            if (command.getCommandId() == 1) {
                menu.goBack();
            } else {
                MenuItem item = (MenuItem) menu.children.elementAt(menu.selected);
                item.onItemSelected(command);
            }
        }
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
