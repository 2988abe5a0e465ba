/*
 * Loads an XML file through GenericParser and writes the parsed document back out with
 * GenericNodeWriter, passing XORVAL to the writer when one is given. Its node callbacks act only
 * on the document node, which they record, and on elements, whose attributes and children they
 * visit; every other node kind is ignored. main parses a file with the XORVAL constructor and
 * rewrites it in place with the keyless writer.
 */
package com.welrira.hsl;

import com.welrira.extranet.dataxfer.GenericNodeWriter;
import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;

import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * EncryptXMLFile encrypt the XML file
 *
 */

public class EncryptXMLFile extends GenericParser {
    /**
     * Null until the parser reaches the document node and calls documentNode.
     */
    private Node documentNode;

    public EncryptXMLFile(String xmlFile) throws IOException, SAXException {
        super(xmlFile);
    }

    public EncryptXMLFile(String xmlFile, int XORVAL) throws IOException, SAXException {
        super(xmlFile, XORVAL);
    }

    /**
     * Records the root before descending so getDocumentNode works once parsing completes.
     */
    public void documentNode(Node node) throws IOException {
        documentNode = node;

        processChildren(node);
    }

    /**
     * Attributes are handled before children.
     */
    public void elementNode(Node node) throws IOException {
        processAttributes(node);
        processChildren(node);
    }

    public void textNode(Node node) {
    }

    public void cdatasectionNode(Node node) {
    }

    public void commentNode(Node node) {
    }

    public void processinstructionNode(Node node) {
    }

    public void entityreferenceNode(Node node) {
    }

    public void documenttypeNode(Node node) {
        DocumentType docType = (DocumentType) node;

        if (docType.getPublicId() != null) {
        }
    }

    public void attributeNode(Node elementNode, Node node) {
    }

    public Node getDocumentNode() {
        return (documentNode);
    }

    /**
     * Encrypt the XML file
     * @param xmlfile  File Name for the XML file
     * @param XORVAL Encryption Key
     * @throws IOException If writing the file fails
     */
    public void writeXMLFile(String xmlfile, int XORVAL) throws IOException {
        // Writes the parent's getDocument result, not the recorded documentNode.
        GenericNodeWriter.createXMLFile(getDocument(), xmlfile, XORVAL);
    }

    public void writeXMLFile(String xmlfile) throws IOException {
        GenericNodeWriter.createXMLFile(getDocument(), xmlfile);
    }

    public static void main(String[] args) {
        // Test and Example of the XML Programming

        String xmlfile = args[0];

        try {
            EncryptXMLFile exXML = new EncryptXMLFile(xmlfile, 255);

            // Writes back to the same path it read, replacing the input file.
            exXML.writeXMLFile(xmlfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
