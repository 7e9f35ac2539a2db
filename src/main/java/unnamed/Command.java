/*
 * Pairs a numeric command id with a display name, which starts as that constant's label in
 * COMMAND_NAMES and can be replaced.
 */
package unnamed;

/**
 * Represents a command/action that can be triggered.
 */
public final class Command {
   public static final int CMD_BACK = 1;
   public static final int CMD_EDIT_CANCEL = 5;
   public static final int CMD_EDIT_CLEAR = 8;
   public static final int CMD_EDIT_SAVE = 4;
   public static final int CMD_EDIT_START = 3;
   public static final int CMD_EXIT = 2;
   /**
    * Each constant indexes this array, so the order must match the values: CMD_EDIT_CLEAR is 8,
    * and its label is last.
    */
   private static String[] COMMAND_NAMES = new String[]{"CMD_SELECT", "CMD_BACK", "CMD_EXIT", "CMD_EDIT_START", "CMD_EDIT_SAVE", "CMD_EDIT_CANCEL", "CMD_SWITCH_NEXT", "CMD_SWITCH_PREV", "CMD_EDIT_CLEAR"};
   public static final int CMD_SELECT = 0;
   public static final int CMD_SWITCH_NEXT = 6;
   public static final int CMD_SWITCH_PREV = 7;
   private int commandId;
   private String name;

   /**
    * An id outside 0 to 8 throws ArrayIndexOutOfBoundsException.
    */
   public Command(int id) {
      this.commandId = id;
      this.name = COMMAND_NAMES[id];
   }

   public final int getCommandId() {
      return this.commandId;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String newName) {
      this.name = newName;
   }
}
