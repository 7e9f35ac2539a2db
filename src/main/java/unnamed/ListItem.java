package unnamed;

public class ListItem extends MenuItem {
   private Menu subMenu;

   public ListItem(ItemHandler handler, int id, String label) {
      super(handler, id, label);
   }

   public final Menu getSubMenu() {
      return this.subMenu;
   }

   public final void setSubMenu(Menu menu) {
      this.subMenu = menu;
   }

   /**
    * After the base activation, opens this item's submenu over the menu that holds the item, and
    * makes that menu the submenu's back menu, only when both are set.
    */
   public final void activate() {
      super.activate();
      if (this.ownerMenu != null && this.subMenu != null) {
         this.subMenu.setBackMenu(this.ownerMenu);
         this.ownerMenu.setOpenedMenu(this.subMenu);
      }
   }
}
