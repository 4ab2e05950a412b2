package com.mia.common.io;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.mia.core.util.XMLEncoder;

/**
 * Base SAX handler of the readers: keeps the file header's attributes and reads no external
 * entity.
 */
public class XMLDefaultHandler extends DefaultHandler {

    private String toolVersion;

    private String date;

    public XMLDefaultHandler() {
        super();
    }

    /**
     * Records the "toolVersion" and "date" attributes of a "fileHeader" element.
     */
    protected void handleFileHeader(Attributes atts) {
        toolVersion = XMLEncoder.decodeMIAAttribute(atts.getValue("toolVersion"));
        date = XMLEncoder.decodeMIAAttribute(atts.getValue("date"));
    }

    /**
     * Returns the tool version of the file header, or null when there was none.
     */
    public String getToolVersion() {
        return toolVersion;
    }

    /**
     * Returns the date of the file header, or null when there was none.
     */
    public String getDate() {
        return date;
    }

    /**
     * Returns an empty source for every external entity, so a document naming a DTD that does
     * not ship (e.g. {@code <!DOCTYPE PACKAGE SYSTEM "package.dtd">}) parses without it.
     */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }
}
