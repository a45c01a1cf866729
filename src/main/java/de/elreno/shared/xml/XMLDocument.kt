/*
 * Parses an XML string with the JDK DOM parser and exposes its document element as an XMLNode.
 */
package de.elreno.shared.xml

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

class XMLDocument(xml: String) {

    val rootNode: XMLNode

    init {
        val factory = DocumentBuilderFactory.newInstance()
        // Keep external entities and DTDs from being resolved
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        factory.isXIncludeAware = false
        factory.isExpandEntityReferences = false
        val parser = factory.newDocumentBuilder()
        val stream = StringReader(xml)
        // The whole string is parsed in the constructor, so malformed XML makes construction throw
        // and no instance gets a root node.
        val doc = parser.parse(InputSource(stream))
        rootNode = XMLNode(doc.documentElement)
    }
}
