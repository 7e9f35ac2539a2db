package unnamed;

public class ListItem extends MenuItem {
   private Menu menu;

   public ListItem(ItemHandler handler, int id, String label) {
      super(handler, id, label);
   }

   public final Menu getMenu() {
      return this.menu;
   }

   public final void setMenu(Menu menu) {
      this.menu = menu;
   }

   /**
    * After the base activation, links this item's menu and its submenu in both directions, only
    * when both are set.
    */
   public final void activate() {
      super.activate();
      if (this.subMenu != null && this.menu != null) {
         this.menu.setSibling(this.subMenu);
         this.subMenu.setParent(this.menu);
      }
   }
}
