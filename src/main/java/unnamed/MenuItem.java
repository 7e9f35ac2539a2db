/*
 * Base menu entry that carries its handler, a numeric id, a label key and a select Command, and
 * passes activation and caption lookup to the handler. The static buildMenu turns a Config node
 * into a Menu, picking an item subclass for each child tag and recursing for items that open a
 * submenu.
 */
package unnamed;

public class MenuItem {

	protected ItemHandler owner;
	private int id;
	private String label;
	protected Menu ownerMenu;
	public Command command;

	public MenuItem() {

	}

	/**
	 * command is null after the no-argument constructor, so this call needs an item built with the
	 * three-argument constructor.
	 */
	public void setCommandName(String name) {
		this.command.setName(name);
	}

	/**
	 * Returns null for a null node or for a tag outside the accepted set, and returns a Menu
	 * holding only its name when the node has no children.
	 */
	public static Menu buildMenu(Config config, MenuListener listener,
			ItemHandler handler) {

		// Check the current element is a menu or an item, in which case, get
		// its attributes and initialise from them, then build its children.
		if (config == null) {
			return null;
		}

		if (!config.getTagName().equals("menu")
				&& !config.getTagName().equals("item")
				&& !config.getTagName().equals("edititem")
				&& !config.getTagName().equals("switchitem")
				&& !config.getTagName().equals("slotitem")) {
			return null;
		}

		Menu result = new Menu(listener);
		String caption = null;
		String commandName = null;
		String subMenu = null;

		if (config.getAttribute("caption") != null) {
			caption = config.getAttribute("caption");
			result.setName(caption);
		}

		if (config.isEmpty() || config.getChildCount() <= 0) {
			return result;
		}

		int action = 0;

		for (int i = 0; i < config.getChildCount(); i++) {
			Config child = config.getChild(i);

			// Nested menu nodes are not items, and they are reached only through findChild when an
			// item names them.
			if (child.getTagName().equals("menu")) {
				continue;
			}

			caption = child.getAttribute("caption");
			// The action id defaults to -1 when the attribute is absent. A non-numeric action
			// throws NumberFormatException.
			action = -1;
			commandName = child.getAttribute("cmd");

			if (child.getAttribute("action") != null) {
				action = Integer.parseInt(child.getAttribute("action"));
			}

			subMenu = child.getAttribute("menu");

			MenuItem newItem = null; // simple item by default.

			if (child.getTagName().equals("item")) {
				if (subMenu == null) {
					newItem = new MenuItem(handler, action, caption);
				} else {
					newItem = new ListItem(handler, action, caption);
				}

			} else if (child.getTagName().equals("submenuitem")) {
				newItem = new ListItem(handler, action, caption);
			} else if (child.getTagName().equals("edititem")) {
				newItem = new TextEditor(handler, action, caption);
				String attributeValue = child.getAttribute("value");

				if (attributeValue != null) {
					((TextEditor) newItem).text = attributeValue;
				}
			} else if (child.getTagName().equals("switchitem")) {
				newItem = new Slider(handler, action, caption);
			} else if (child.getTagName().equals("slotitem")) {
				String values = child.getAttribute("value");
				newItem = new TextItem(handler, action, caption, i, values);
			}

			// Children with any other tag produce no item and are skipped.
			if (newItem != null) {

				if (commandName != null) {
					newItem.setCommandName(commandName);
				}

				if (newItem instanceof ListItem) {
					Menu itemMenu = null;

					Config sub;

					// The submenu is looked up among this node's own children by the item's menu
					// attribute. When none matches, the item gets an empty Menu.
					if ((sub = config.findChild(child.getAttribute("menu"))) != null) {
						itemMenu = MenuItem.buildMenu(sub, listener, handler);
					} else {
						itemMenu = new Menu(listener);
					}

					((ListItem) newItem).setSubMenu(itemMenu);

				}
				result.addItem(newItem);

			}
		}

		return result;
	}

	/**
	 * A null caption leaves the label null, which MainMenuScreen.label turns into an empty
	 * caption.
	 */
	public MenuItem(ItemHandler handler, int id, String caption) {
		owner = handler;
		this.command = new Command(Command.CMD_SELECT);
		if (caption != null && caption != "") {
			label = caption;
		} else {
			label = null;
		}

		this.id = id;
	}

	public void setOwnerMenu(Menu menu) {
		ownerMenu = menu;
	}

	public String getLabel() {
		return label;
	}

	public String getCaption() {
		return owner.label(this);
	}

	public int getId() {
		return id;
	}

	public Menu getOwnerMenu() {
		return ownerMenu;
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		if (owner != null) {
			owner.activate(this);
		}
	}

	public void refreshCommands() {
		if (ownerMenu != null) {
			ownerMenu.refreshSlots();
		}
	}

	/**
	 * Only slot 0 is filled and the other slots stay null. A capacity of 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public Command[] getCommands(int capacity) {
		Command[] result = new Command[capacity];
		result[0] = command;
		return result;
	}

	/**
	 * Only the select command activates the item, and other commands are ignored here.
	 */
	public void onItemSelected(Command command) {

		if (command.getCommandId() == Command.CMD_SELECT) {
			this.activate();
		}

	}

}
