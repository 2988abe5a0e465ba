/*
 * Turns a parsed XML schema description into a tree of GenericObject values: one database object
 * holding table objects, each with field objects and an optional primarykey object. elementNode
 * creates the object for each recognised element and sets a flag that sends attributes reported
 * through attributeNode to that object. Elements must nest as database, then table, then field or
 * primarykey, because each level adds itself to the object built one level up.
 */
package com.welrira.hsl;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseParser extends GenericParser {

private static PrintWriter out = new PrintWriter(System.out);

private GenericObject database;

/**
 * The objects currently being filled; each is replaced when the next element of its kind starts.
 */
private GenericObject table;
private GenericObject primarykey;
private GenericObject field;
private Node documentNode;

/**
 * Field and primarykey are never true together, but table stays true while its child elements are
 * processed.
 */
private boolean processingtable = false;
private boolean processingprimarykey = false;
private boolean processingfield = false;

public DatabaseParser(String xmlDocument) throws IOException, SAXException {
    super(xmlDocument);
}

public DatabaseParser(String xmlDocument, int XORVAL) throws IOException, SAXException {
    super(xmlDocument, XORVAL);
}

public void documentNode(Node theNodeIn) throws IOException {

    // Now just start processing from the document node.

    this.processChildren(theNodeIn);

}

public void elementNode(Node theNodeIn) throws IOException {
    
    // Get the name of the node
    String nodeName = theNodeIn.getNodeName();
        
    // Get the node's value
    String nodeValue = "";
    
    if (theNodeIn.getFirstChild() != null) {
        // Stays empty when the element has no children; for a database element this value is
        // passed to the GenericObject constructor.
        nodeValue = theNodeIn.getFirstChild().getNodeValue();
    }
    
    if (nodeName.equalsIgnoreCase("database")==true) {
        database = new GenericObject(nodeValue);
        this.processChildren(theNodeIn);
    }
    
    if (nodeName.equalsIgnoreCase("table")==true) {
        processingtable = true;
        table = new GenericObject();
        this.processAttributes(theNodeIn);
        this.processChildren(theNodeIn);
        // The name is read after processAttributes and processChildren, so it holds the table's
        // own name attribute.
        String name = table.getString("name");
        table.setObjectName(name);
        database.addDuplicateObject("tables", table);
        processingtable = false;
    }
    
    // Field elements have only their attributes read; their children are not processed.
    if (nodeName.equalsIgnoreCase("field")==true) {
        processingfield = true;
        field = new GenericObject();
        this.processAttributes(theNodeIn);
        String name = field.getString("name");
        field.setObjectName(name);
        table.addDuplicateObject("fields", field);
        processingfield = false;
    }
    
    if (nodeName.equalsIgnoreCase("primarykey")==true) {
        processingprimarykey = true;
        primarykey = new GenericObject();
        this.processAttributes(theNodeIn);
        table.setParameter("primarykey", primarykey);
        processingprimarykey = false;
    }

}

public void textNode(Node theNodeIn) {
}

public void cdatasectionNode(Node theNodeIn) {
}

public void commentNode(Node theNodeIn) {
}


public void processinstructionNode(Node theNodeIn) {
}

public void entityreferenceNode(Node theNodeIn) {
}

public void documenttypeNode(Node theNodeIn) {
}

public void attributeNode(Node theElementNodeIn, Node theAttributeNodeIn) {

    // Get the name of the Attribute
    String attributeName = theAttributeNodeIn.getNodeName();

    // Get the attribute name's value; 
    String attributeValue = theAttributeNodeIn.getNodeValue();

    // Nested elements are checked before the enclosing table
    if (processingfield==true) {
        field.setParameter(attributeName, attributeValue);
    }
    else if (processingprimarykey==true) {
        primarykey.setParameter(attributeName, attributeValue);
    }
    else if (processingtable==true) {
        // Attributes met while no flag is set, such as those of the database element, are dropped.
        table.setParameter(attributeName, attributeValue);
    }

}

public Node getDocumentNode() {
    return documentNode;
}

/**
 * Null until a database element has been parsed.
 */
public GenericObject getDatabase() {
    return database;
}
}
