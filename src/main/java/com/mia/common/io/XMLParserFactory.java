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
     * Returns a new non-validating, non-namespace-aware parser (handlers read qualified names).
     * DTDs named by the documents are kept out by {@link XMLDefaultHandler#resolveEntity}.
     */
    public static SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        factory.setNamespaceAware(false);
        return factory.newSAXParser();
    }
}
