/*
 * Holds an in-memory image of a project description file: a Properties map of attributes and a
 * list of typed elements, each tied to a File and possibly to a standalone body. The constructor
 * asks DefaultResourceReaderFactory for a reader, lets that reader fill this object from the
 * file's stream, and then sorts the elements by type. Equality compares the name attribute and the
 * element collections. Both collections are created lazily by their getters, so all access goes
 * through getAttributes and getElements.
 */
package scriptor.generic.kernel;

import com.mia.core.util.Iterators;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import scriptor.generic.io.ProjectReader;
import scriptor.generic.io.internal.DefaultResourceReaderFactory;

/**
* Represents the image of a project on the file system.
* <p>
* A project image consists of attributes and a list of elements.
* <p>
* Each Element is associated to a Type, such as scenario, package, profile, etc. and a File pointing to the implementation.
* An element may also carry a standalone body. The loading is done by the chosen ProjectReader.
* 
* @see ProjectReader
*/
public class ProjectImage {

	/** Attribute key for the name. */
	public static final String ATTRIBUTE_NAME = "name";

	public static final String ATTRIBUTE_METAMODEL = "metaModel";

	public  static final String ATTRIBUTE_STANDALONE = "standalone";

	public static final String ELEMENT_SCENARIO = "scenario";

	public static final String ELEMENT_PACKAGE = "package";

	public static final String ELEMENT_PROFILE = "profile";

	public static final String ELEMENT_MODEL = "model";

	public static final String FILEHEADER_TOOLVERSION = "lastUpdateToolVersion";

	public static final String FILEHEADER_DATE = "lastUpdateDate";

	/**
	 * May still be null here; getAttributes creates it on first use.
	 */
	private Properties attributes;

   private List<Element> elements;

   /** Loads the image from a file. */
   public ProjectImage(File file) throws IOException {
	   // Reads the file with a specialized reader.
	   ProjectReader reader = new DefaultResourceReaderFactory().createProjectReader(file);
	   // The stream is closed in the finally block even when fileIn throws; the reader also
	   // receives the file's parent directory.
	   InputStream in = new FileInputStream(file);
	   try {
		   // Updates the current object accordingly.
		   reader.fileIn(this, file.getParentFile(), in);
	   } finally {
		   in.close();
	   }
	   // Sorting runs after the read, so the final order depends on element type and not on the
	   // order in the file.
	   sortElements();
   }

   /** Sorts the elements: profiles first, scenarios last. */
   private void sortElements() {
	   Comparator<Element> comp;
	   // Equal types compare as 0, profile ranks before any other type and scenario after any
	   // other. Two other types, such as package and model, also compare as 0, and because
	   // Collections.sort is stable they keep their read order: [scenario, package, profile,
	   // model] becomes [profile, package, model, scenario].
	   comp = new Comparator<>() {
		   @Override
		   public int compare(Element e1, Element e2) {
			   if(e1.getType().equals(e2.getType()))
				   return 0;
			   if(e1.getType().equals(ELEMENT_PROFILE))
				   return -1;
			   else if(e2.getType().equals(ELEMENT_PROFILE))
				   return 1;
			   if(e1.getType().equals(ELEMENT_SCENARIO))
				   return 1;
			   if(e2.getType().equals(ELEMENT_SCENARIO))
				   return -1;
			   return 0;
		   }

		@Override
		public boolean equals(Object obj) {
			return false;
		}

	   };
	   // Sorts in place the same list that getElements returns to callers.
	   Collections.sort(getElements(), comp);
   }

   public Element  addElement(String type, File file) {
	   Element element = new Element(type, file);
	   getElements().add(element);
	   return element;
   }

   public boolean equals(Object obj) {
	   if(obj instanceof ProjectImage) {
		   ProjectImage other = (ProjectImage)obj;
		   // Only the name attribute is compared, so images that differ only in metaModel or other
		   // attributes are equal; getAttribute returns "" for a missing key, so the equals call
		   // cannot hit null.
		   for(Iterator i = Iterators.asIterator(new Object[] { ATTRIBUTE_NAME }); i.hasNext();) {
			   String key = (String) i.next();
			   if( !getAttribute(key).equals(other.getAttribute(key)) )
				   return false;
		   }
		   List<Element> élements = getElements();
		   List<Element> thoseElements = other.getElements();
		   // Once the sizes match, every element of the other image must be contained in this list
		   // according to Element.equals, so element order does not affect equality.
		   if( élements.size() != thoseElements.size())
			   return false;
		   Iterator<Element> fi = thoseElements.iterator();
		   Element element;
		   while(fi.hasNext()) {
			   element =  fi.next();
			   if( !élements.contains(element)) {
				   return false;
			   }
		   }
		   return true;
	   }
	   else
	   return false;
   }

   public static class Element {
	   private String type;
	   private File file;
	   private String standaloneBody;

	   public File getFile() {
		   return file;
	   }

	   public Element(String type, File file) {
		   this.type = type;
		   this.file = file;
	   }

	   public String getStandaloneBody() {
		   return standaloneBody;
	   }

	   public void setStandaloneBody(String standaloneBody) {
		   this.standaloneBody = standaloneBody;
	   }

	   public boolean equals(Object obj) {
		   if(obj instanceof Element) {
			   Element e = (Element)obj;
			   // Type and file decide equality, with null files handled by the helper below; the
			   // standalone body is ignored.
			   if(this.getType().equals(e.getType()) && equals(getFile(), e.getFile()))
				   return true;
			   else
				   return false;
		   }
		   else
		   return false;
	   }

	   private boolean equals(Object obj, Object other) {
		   if(obj == null && other == null)
			   return true;
		   else if(obj == null || other == null)
			   return false;
		   else
		   return obj.equals(other);
	   }

	   /**
	    * Only Package and Profile units map to a type constant; any other kind of unit gives null.
	    */
	   public static String getType(ProjectUnit punit) {
		   if( punit instanceof Package ) {
			   return ELEMENT_PACKAGE;
		   }
		   else if( punit instanceof  Profile) {
			   return ELEMENT_PROFILE;
		   }
		   return null;
	   }

	public String getType() {
		return type;
	}

	public String toString() {
		   // Shows only the file's short name, or "" when no file is set.
		   return getFile() != null ? getFile().getName() : "";
	   }
   }

   public String getAttribute(String name) {
	   // A missing attribute yields "" rather than null.
	   return getAttributes().getProperty(name, "");
   }

   /** Getter for the attributes. */
   public Properties getAttributes() {
	   if (attributes == null)
		   attributes = new Properties();
	   return attributes;
   }

   public List<Element> getElements() {
	   if (elements == null)
		   elements = new ArrayList<>();
	   return elements;
   }

   public void setAttribute(String key, String value) {
	   // A null value is skipped, so any earlier value for the key stays in place; Properties does
	   // not accept null values.
	   if(value != null)
        this.getAttributes().setProperty(key, value);
   }
}
