package com.welrira.extranet.dataxfer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML file into a DOM document and walks it, handing each node to the callback for its
 * node type. The walk starts at the document node from within the constructor, so a subclass
 * must not rely on its own field initialisers inside the callbacks (they run after the walk).
 * <p>
 * A file written with an XOR value (see GenericNodeWriter) is read back with the same value:
 * every byte of the file is XORed with it before parsing.
 */
public abstract class GenericParser {

    private Document document;

    public GenericParser(String xmlFile) throws IOException, SAXException {

        parse(Files.readAllBytes(Paths.get(xmlFile)));
    }

    public GenericParser(String xmlFile, int XORVAL) throws IOException, SAXException {

        // The whole file is read into memory, since every byte has to be XORed before parsing.
        byte[] content = Files.readAllBytes(Paths.get(xmlFile));

        for (int i = 0; i < content.length; i++) {
            // Only the low 8 bits of XORVAL matter. Use the value the file was written with in
            // GenericNodeWriter.
            content[i] = (byte) (content[i] ^ XORVAL);
        }

        parse(content);
    }

    private void parse(byte[] content) throws IOException, SAXException {

        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Parsing raw bytes lets the parser take the encoding from the XML declaration rather
            // than from the platform default.
            document = builder.parse(new ByteArrayInputStream(content));
        } catch (ParserConfigurationException e) {
            // Rethrown as SAXException so that the constructors declare only IOException and
            // SAXException.
            throw new SAXException(e);
        }

        documentNode(document);
    }

    public Document getDocument() {
        return document;
    }

    /**
     * Hands every child of the node to the callback for its type.
     */
    public void processChildren(Node node) throws IOException {

        // The list is live. Children that a callback adds to or removes from this node shift the
        // indexes of the rest of this loop.
        NodeList children = node.getChildNodes();

        // Only one level is walked. A callback has to call processChildren itself to go deeper.
        for (int i = 0; i < children.getLength(); i++) {

            Node child = children.item(i);

            switch (child.getNodeType()) {
                case Node.ELEMENT_NODE:
                    elementNode(child);
                    break;
                case Node.TEXT_NODE:
                    textNode(child);
                    break;
                case Node.CDATA_SECTION_NODE:
                    cdatasectionNode(child);
                    break;
                case Node.COMMENT_NODE:
                    commentNode(child);
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    processinstructionNode(child);
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    entityreferenceNode(child);
                    break;
                case Node.DOCUMENT_TYPE_NODE:
                    documenttypeNode(child);
                    break;
                // Any other node type is passed over without a callback.
                default:
                    break;
            }
        }
    }

    /**
     * Hands every attribute of the element to attributeNode.
     */
    public void processAttributes(Node node) {

        NamedNodeMap attributes = node.getAttributes();

        // DOM gives attributes only for elements, so any other node returns here with no callback.
        if (attributes == null) {
            return;
        }

        for (int i = 0; i < attributes.getLength(); i++) {
            attributeNode(node, attributes.item(i));
        }
    }

    public abstract void documentNode(Node node) throws IOException;

    public abstract void elementNode(Node node) throws IOException;

    public abstract void textNode(Node node);

    public abstract void cdatasectionNode(Node node);

    public abstract void commentNode(Node node);

    public abstract void processinstructionNode(Node node);

    public abstract void entityreferenceNode(Node node);

    public abstract void documenttypeNode(Node node);

    public abstract void attributeNode(Node elementNode, Node attributeNode);

    public abstract Node getDocumentNode();
}
