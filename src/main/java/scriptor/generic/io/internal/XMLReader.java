/*
 * Base for XML readers that gives subclasses attribute and CDATA decoding, both delegated to
 * XMLEncoder.
 */
package scriptor.generic.io.internal;

import com.mia.core.util.XMLEncoder;

abstract class XMLReader {

  /**
   * Performs decoding of known text.
   */
  protected String decode(String text) {
    return XMLEncoder.decodeMIAAttribute(text);
  }

  protected String decodeCData(String text) {
    return XMLEncoder.decodeCData(text);
  }
}
