package com.mia.common.io;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Creates the SAX parsers the readers use.
 */
public final class XMLParserFactory {

    private XMLParserFactory() {
    }

    /**
     * Returns a new parser, non-validating and non-namespace-aware as the factory makes it by
     * default (handlers read qualified names).
     * DTDs named by the documents are kept out by {@link XMLDefaultHandler#resolveEntity}.
     */
    public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return SAXParserFactory.newInstance().newSAXParser();
    }
}
