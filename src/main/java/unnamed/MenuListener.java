/*
 * Receives the menu that becomes active when a Menu opens a submenu or goes back.
 */
package unnamed;

public interface MenuListener {
    void onMenuChanged(final Menu menu);
}
