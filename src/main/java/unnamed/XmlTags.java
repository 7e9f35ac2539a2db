package unnamed;

import java.util.Vector;

public final class XmlTags {
   

   /**
    * Static, so only one scan runs at a time. extractTag resets it to 0, and extractAllTags
    * carries it forward between calls.
    */
   private static int searchPos = 0;
   

   public static String extractTag(String tagName, String content) {
      return extractTagAt(tagName, content, true);
   }
   
   private static String extractTagAt(String tagName, String content, boolean resetPosition) {
      String openTag = "<" + tagName + ">";
      String closeTag = "</" + tagName + ">";
      
      if (resetPosition) {
         searchPos = 0;
      }
      
      int startPos = content.indexOf(openTag, searchPos);
      // The closing tag is searched for after the opening one, and each same-named tag opened
      // before it moves it on to the next one. The result stays null when either tag is missing,
      // and that null ends the loop in extractAllTags.
      int endPos = content.indexOf(closeTag, startPos);
      int nestedPos = content.indexOf(openTag, startPos + openTag.length());
      while (startPos != -1 && endPos != -1 && nestedPos != -1 && nestedPos < endPos) {
         endPos = content.indexOf(closeTag, endPos + closeTag.length());
         nestedPos = content.indexOf(openTag, nestedPos + openTag.length());
      }
      String result = null;
      
      if (startPos != -1 && endPos != -1) {
         result = content.substring(startPos + openTag.length(), endPos);
         searchPos = endPos + closeTag.length();
      }
      
      if (StringUtil.isEncoded(result)) {
         result = StringUtil.decode(result);
      }
      
      return result;
   }
   
   /**
    * Returns every match in document order, or an empty Vector when the tag never appears.
    */
   public static Vector extractAllTags(String tagName, String content) {
      Vector results = new Vector(0, 2);
      String tag = extractTagAt(tagName, content, true);
      
      while (tag != null) {
         results.addElement(tag);
         tag = extractTagAt(tagName, content, false);
      }
      
      return results;
   }
}
