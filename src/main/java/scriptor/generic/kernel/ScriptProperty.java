/*
 * Provides a fixed set of named script property instances. Each constructor call adds its name to
 * a shared static set, which isScriptProperty checks, while valueOf maps some of the names back to
 * their instances.
 */
package scriptor.generic.kernel;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * <p> The different scripts properties.
 *
 */

public class ScriptProperty {

   public static ScriptProperty BEGIN_TAG = new ScriptProperty("BeginTag");

   public static ScriptProperty END_TAG = new ScriptProperty("EndTag");

   public static ScriptProperty FILENAME = new ScriptProperty("Filename");
   
   public static ScriptProperty PRECONDITION = new ScriptProperty("Precondition");
   
	public static ScriptProperty PREACTION=new ScriptProperty("PreAction");

	public static ScriptProperty POSTACTION=new ScriptProperty("Postaction");

	public static ScriptProperty POSTWRITEACTION=new ScriptProperty("PostWriteAction");

   /**
    * Has no initializer because the constants above are built first and their constructors fill
    * this set through the lazy getter; an initializer placed here would run after them and replace
    * the filled set.
    */
   private static Set scriptProperties;

   private String propertyName = "";
   
   private ScriptProperty(String propertyName) {
      this.propertyName = propertyName;
      getScriptProperties().add(propertyName);
   }
   
   public static Set getScriptProperties() {
      if(scriptProperties == null) {
         scriptProperties = new HashSet(0);
      }
      return scriptProperties;
   }
   
   public String getValue() {
      return propertyName;
   }
   
   public static boolean isScriptProperty(String propertyName) {
      return getScriptProperties().contains(propertyName);
   }
   
   public String toString() {
      return propertyName;
   }
   
   /**
    * Matching is exact and case-sensitive and covers only BeginTag, EndTag, Filename and
    * Precondition; every other name, including the other three registered ones, and null raise a
    * plain Exception.
    */
   public static ScriptProperty valueOf(String propertyName) throws Exception {
      if(propertyName != null) {
         if(propertyName.equals("BeginTag")) {
            return BEGIN_TAG;
         }
         if(propertyName.equals("EndTag")) {
            return END_TAG;
         }
         if(propertyName.equals("Filename")) {
            return FILENAME;
         }
         if(propertyName.equals("Precondition")) {
            return PRECONDITION;   
         }

         throw new Exception("Invalid ScriptProperty value : " + propertyName);
      }
      throw new Exception("Invalid ScriptProperty value : null");
   }
}
