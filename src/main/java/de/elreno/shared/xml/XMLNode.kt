package de.elreno.shared.xml

import org.w3c.dom.Node

class XMLNode(val node: Node) {

    val name: String
        get() = node.nodeName

    fun getAttribute(attribute: String): String? {
        // A missing attribute, or a node with no attribute map, throws here and yields null.
        return try {
            node.attributes.getNamedItem(attribute).nodeValue
        } catch (ex: Exception) {
            null
        }
    }

    fun getChildren(): List<XMLNode> {
        return with(node.childNodes) {
            // Text, comment and other non-element children are dropped.
            List(length) { XMLNode(item(it)) }
                .filter { it.node.nodeType == Node.ELEMENT_NODE }
        }
    }
}
