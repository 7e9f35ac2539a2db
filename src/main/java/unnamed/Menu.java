package unnamed;

import java.util.Vector;

/**
 * Menu tree whose selected item supplies the soft-key commands. The slots are static, so every
 * Menu instance shares them, and the most recent refreshSlots call decides what they hold.
 */
public final class Menu {
    private String name;
    public Vector children = new Vector();
    private Menu openedMenu = null;
    private Menu backMenu = null;
    private int selected = -1;
    private MenuListener listener = null;
    private boolean wrapping = false;
    private static int slotCount = 3;

    /**
     * Fixed length of slotCount (3). Index 1 doubles as the back slot when a back menu exists.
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
                ListItem listItem = (ListItem) item;
                if (listItem.getSubMenu() != null) {
                    res = listItem.getSubMenu().findItem(caption);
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
        item.setOwnerMenu(this);
    }
    public final void insertItem(MenuItem item, int i) {
        if (item != null) {
            if (i <= this.children.size()) {
                this.children.insertElementAt(item, i);
                item.setOwnerMenu(this);
            }
        }
    }

    public final void setBackMenu(Menu menu) {
        this.backMenu = menu;
    }

    public final Menu getBackMenu() {
        return this.backMenu;
    }

    /**
     * Clearing the opened menu makes this menu the active one that selectNext and selectPrevious
     * act on.
     */
    public final void select(int i) {
        this.openedMenu = null;
        this.selected = i;
        refreshSlots();
    }

    /**
     * With no selection or no children, every slot starts empty and only the back command can be
     * added.
     */
    final void refreshSlots() {
        Command[] commands = null;
        if (this.selected >= 0 && this.children.size() > 0) {
            MenuItem item = (MenuItem) children.elementAt(this.selected);
            commands = item.getCommands(slotCount);
        }
        if (commands == null) {
            commands = new Command[slotCount];
        }

        // Add back button if a back menu exists
        if (this.backMenu != null && commands[1] == null) {
            // The back command is added only if the item left slot 1 free.
            commands[1] = new Command(Command.CMD_BACK);
        }

        // Update slots whose command changed
        for (int i = 0; i < slotCount; i++) {
            // Slots that are null both before and after are left alone. A slot is replaced when it
            // gains or loses a command, or when the command name differs.
            if (slots[i] != null || commands[i] != null) {
                boolean shouldUpdate = (slots[i] == null && commands[i] != null) ||
                        (slots[i] != null && commands[i] == null);
                if (shouldUpdate) {
                    slots[i] = commands[i];
                } else if (!slots[i].getName().equals(commands[i].getName())) {
                    slots[i] = commands[i];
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
     * Navigation always acts on the last menu in the chain of opened menus, not on this one.
     */
    public final void selectNext() {
        Menu thisMenu = this;
        while (thisMenu.openedMenu != null) {
            thisMenu = thisMenu.openedMenu;
        }
        thisMenu.moveSelection(1);
    }

    public final void selectPrevious() {
        Menu thisMenu = this;
        while (thisMenu.openedMenu != null) {
            thisMenu = thisMenu.openedMenu;
        }
        thisMenu.moveSelection(-1);
    }

    public final Menu getActiveMenu() {
        Menu active = this;
        while (active.openedMenu != null) {
            active = active.openedMenu;
        }
        return active;
    }

    public final int getSelected() {
        return this.selected;
    }

    /**
     * The listener is used without a null check here and is told about the opened menu. Selecting
     * index 0 on the opened menu then clears that menu's own opened link.
     */
    public final void setOpenedMenu(Menu menu) {
        this.openedMenu = menu;
        if (this.openedMenu != null) {
            this.listener.onMenuChanged(this.openedMenu);
            this.openedMenu.select(0);
        } else {
            refreshSlots();
        }
    }

    /**
     * Recurses to the end of the chain of opened menus first. There, the back menu becomes the
     * active menu with its opened menu cleared.
     */
    public final void goBack() {
        if (this.openedMenu != null) {
            this.openedMenu.goBack();
            if (this.listener != null) {
                this.listener.onMenuChanged(this.openedMenu.backMenu);
            }
        } else if (this.backMenu != null) {
            this.backMenu.setOpenedMenu(null);
            if (this.listener != null) {
                this.listener.onMenuChanged(this.backMenu);
            }
        }
    }

    /**
     * slot must be 0 to 2. Any command other than back goes to the selected item, which requires
     * selected to be a valid index.
     */
    public final void handleKey(int slot) {
        Command command = slots[slot];
        if (command != null) {
            if (command.getCommandId() == Command.CMD_BACK) {
                goBack();
            } else {
                MenuItem item = (MenuItem) children.elementAt(selected);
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
