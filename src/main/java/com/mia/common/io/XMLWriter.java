package com.mia.common.io;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import com.mia.core.util.XMLEncoder;

/**
 * Streams an XML document element by element, in the manner of a SAX content handler.
 * <p>
 * Elements holding other elements are indented one per line. Text is written as CDATA right
 * between its element's tags, so a SAX reader gets it back in one piece; CDATA keeps every
 * character except that XML line-end handling reads a carriage return as a line feed.
 */
public class XMLWriter {

    private static final String INDENT = "  ";

    private final Writer out;

    private final String encoding;

    /**
     * One entry per open element: whether it holds child elements.
     */
    private final Deque<Boolean> openElements = new ArrayDeque<Boolean>();

    /**
     * Whether the last start tag still waits for its closing '>' (or '/>' if nothing follows).
     */
    private boolean startTagOpen;

    /**
     * @param out the writer to write to; {@link #endDocument()} closes it
     * @param encoding the charset of the writer, declared in the XML prolog
     */
    public XMLWriter(Writer out, String encoding) {
        this.out = out;
        this.encoding = encoding;
    }

    /**
     * Writes the XML prolog.
     */
    public void startDocument() throws SAXException {
        write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>");
    }

    /**
     * Ends the last line, then flushes and closes the writer.
     */
    public void endDocument() throws SAXException {
        try {
            out.write(System.lineSeparator());
            out.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // the document is complete or already failed
            }
        }
    }

    public void startElement(String name) throws SAXException {
        startElement(name, null);
    }

    /**
     * Starts an element with the given attributes (may be null).
     */
    public void startElement(String name, Attributes attributes) throws SAXException {
        closeStartTag();
        if (!openElements.isEmpty()) {
            openElements.pop();
            openElements.push(Boolean.TRUE);
        }
        StringBuilder tag = new StringBuilder();
        newLine(tag, openElements.size());
        tag.append('<').append(name);
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                // Escaped so that a parser gives the value back unchanged, line ends included.
                tag.append(' ').append(attributes.getQName(i)).append("=\"")
                        .append(XMLEncoder.encodeMIAAttribute(attributes.getValue(i))).append('"');
            }
        }
        write(tag.toString());
        startTagOpen = true;
        openElements.push(Boolean.FALSE);
    }

    /**
     * Ends the innermost element; the name is the caller's own check and is written as given.
     */
    public void endElement(String name) throws SAXException {
        boolean hasChildElements = openElements.pop();
        if (startTagOpen) {
            startTagOpen = false;
            write("/>");
        } else {
            StringBuilder tag = new StringBuilder();
            if (hasChildElements) {
                newLine(tag, openElements.size());
            }
            write(tag.append("</").append(name).append('>').toString());
        }
    }

    /**
     * Writes text as CDATA in the current element. A "]]>" in the text is split over two CDATA
     * sections. Null or empty text writes nothing.
     */
    public void characters(String text) throws SAXException {
        if (text == null || text.isEmpty()) {
            return;
        }
        closeStartTag();
        write("<![CDATA[" + XMLEncoder.encodeCData(text) + "]]>");
    }

    /**
     * Adds a CDATA-typed attribute to a list; a null value adds nothing.
     */
    public void addAttribute(AttributesImpl attributes, String name, String value) {
        if (value != null) {
            attributes.addAttribute("", name, name, "CDATA", value);
        }
    }

    /**
     * Returns a list of one attribute (none if the value is null).
     */
    public Attributes singletonAttributes(String name, String value) {
        AttributesImpl attributes = new AttributesImpl();
        addAttribute(attributes, name, value);
        return attributes;
    }

    private void closeStartTag() throws SAXException {
        if (startTagOpen) {
            startTagOpen = false;
            write(">");
        }
    }

    private static void newLine(StringBuilder builder, int depth) {
        builder.append(System.lineSeparator());
        for (int i = 0; i < depth; i++) {
            builder.append(INDENT);
        }
    }

    private void write(String text) throws SAXException {
        try {
            out.write(text);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }
}
