package unnamed;

/**
 * Menu entry with an optional label and submenu. Activation is forwarded to its ItemHandler, which
 * dispatches on the id.
 */
public class MenuItem {

	protected ItemHandler owner;
	private int id;
	private String label;
	protected Menu subMenu;
	public Command text;

	public MenuItem() {

	}

	public void setText(String text) {
		this.text.setName(text);
	}

	/**
	 * Builds a Menu from a config element. A null config or an unrecognised tag yields null. Child
	 * "menu" elements are skipped here, because they are only reached by name through an item's
	 * "menu" attribute.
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
		String text = null;
		String subMenu = null;

		if (config.getAttribute("id") != null) {

			config.getAttribute("id");
		}

		if (config.getAttribute("caption") != null) {
			caption = config.getAttribute("caption");
			result.setName(caption);
		}

		if (config.isEmpty() || config.getChildCount() <= 0) {
			return result;
		}

		int value = 0;

		for (int i = 0; i < config.getChildCount(); i++) {
			Config child = config.getChild(i);

			if (child.getTagName().equals("menu")) {
				continue;
			}

			caption = child.getAttribute("caption");
			// The action id defaults to -1 when the attribute is absent. A non-numeric value
			// throws NumberFormatException.
			value = -1;
			text = child.getAttribute("cmd");

			if (child.getAttribute("action") != null) {
				value = Integer.parseInt(child.getAttribute("action"));
			}

			subMenu = child.getAttribute("menu");

			MenuItem newItem = null; // simple item by default.

			if (child.getTagName().equals("item")) {
				if (subMenu == null) {
					newItem = new MenuItem(handler, value, caption);
				} else {
					newItem = new ListItem(handler, value, caption);
				}

			} else if (child.getTagName().equals("submenuitem")) {
				newItem = new ListItem(handler, value, caption);
			} else if (child.getTagName().equals("edititem")) {
				newItem = new TextEditor(handler, value, caption);
				String attributeValue = child.getAttribute("value");

				if (attributeValue != null) {
					((TextEditor) newItem).text = attributeValue;
				}
			} else if (child.getTagName().equals("switchitem")) {
				newItem = new Slider(handler, value, caption);
			} else if (child.getTagName().equals("slotitem")) {
				String values = child.getAttribute("value");
				newItem = new TextItem(handler, value, caption, i, values);
			}

			if (newItem != null) {

				if (text != null) {
					newItem.setText(text);
				}

				if (newItem instanceof ListItem) {
					Menu subMenu2 = null;

					Config sub;

					// The submenu is looked up among the children of the same parent config. If no
					// match is found, the item gets an empty Menu instead of null.
					if ((sub = config.findChild(child.getAttribute("menu"))) != null) {
						subMenu2 = MenuItem.buildMenu(sub, listener, handler);
					} else {
						subMenu2 = new Menu(listener);
					}

					((ListItem) newItem).setMenu(subMenu2);

				}
				result.addItem(newItem);

			}
		}

		return result;
	}

	public MenuItem(ItemHandler handler, int id, String caption) {
		owner = handler;
		// Command id 0 is the value onItemSelected treats as selecting this item.
		this.text = new Command(0);
		if (caption != null && caption != "") {
			label = caption;
		} else {
			label = null;
		}

		this.id = id;
	}

	public void setSubMenu(Menu menu) {
		subMenu = menu;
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

	public Menu getSubMenu() {
		return subMenu;
	}

	public boolean isSelectable() {
		return true;
	}

	public void activate() {
		if (owner != null) {
			owner.activate(this);
		}
	}

	public void hideSubMenu() {
		if (subMenu != null) {
			subMenu.refreshSlots();
		}
	}

	/**
	 * Only slot 0 is filled, so capacity must be at least 1, and the remaining slots stay null.
	 */
	public Command[] getItemArray(int capacity) {
		Command[] result = new Command[capacity];
		result[0] = text;
		return result;
	}

	public void onItemSelected(Command item) {

		// command id 0 means the item was selected
		if (item.getCommandId() == 0) {
			this.activate();
		}

	}

}
