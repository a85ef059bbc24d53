package com.velteren.common.util.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Test host: Android's default SAX parser reports namespaces (localName is filled), the JDK's does
 * not. Registered in META-INF/services so that the handlers run on the JVM as they do on a device.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
    /**
     * Parsing is done by the JDK's default factory; this class forwards only newSAXParser and the
     * feature calls to it.
     */
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public AndroidSaxParserFactory() {
        // Without this the JDK parser leaves localName empty, and handlers that match tags by
        // localName would find nothing.
        jdk.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
