/*
 * Turns a DOM node into UTF-8 XML bytes through toBytes, then writes those bytes to the named
 * file, replacing any existing content. The three-argument form changes each byte before writing.
 */
package com.welrira.extranet.dataxfer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes a DOM node (normally a whole document) to an XML file in UTF-8, either plain or with
 * every byte XORed with a given value, the form GenericParser reads with the same value.
 */
public class GenericNodeWriter {

    public static void createXMLFile(Node node, String xmlFile) throws IOException {

        OutputStream out = new FileOutputStream(xmlFile);

        try {
            out.write(toBytes(node));
        } finally {
            out.close();
        }
    }

    public static void createXMLFile(Node node, String xmlFile, int XORVAL) throws IOException {

        // Serialised before the file is opened, so a transform failure leaves an existing file
        // untouched.
        byte[] content = toBytes(node);

        for (int i = 0; i < content.length; i++) {
            // Only the low eight bits of XORVAL survive the cast, so 0x1FF changes bytes exactly
            // as 0xFF does.
            content[i] = (byte) (content[i] ^ XORVAL);
        }

        OutputStream out = new FileOutputStream(xmlFile);

        try {
            out.write(content);
        } finally {
            out.close();
        }
    }

    private static byte[] toBytes(Node node) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            // A transformer with no stylesheet copies the tree unchanged; only the output encoding
            // is set.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(node), new StreamResult(bytes));
        } catch (TransformerException e) {
            // Wrapped so both public methods declare only IOException.
            throw new IOException(e.getMessage(), e);
        }

        return bytes.toByteArray();
    }
}
