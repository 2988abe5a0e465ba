/*
 * Keeps named values in a Hashtable, with typed getters and a text dump. A name holds either one
 * value through setParameter or a Vector of values through addDuplicateObject. The two must not be
 * mixed under one name, since addDuplicateObject casts what is stored to Vector. toString puts the
 * object name first and prints each Vector element on its own line.
 */
package com.welrira.hsl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This class represents a generic object. Basically a Hashtable

public class GenericObject {

  /**
   * Hashtable rejects null keys and values with NullPointerException, so setParameter with a null
   * value throws.
   */
  private Hashtable parameters = new Hashtable();

  private String objectName;

  public GenericObject() {
  }

  public GenericObject(String name) {
    this();
    objectName = name;
  }

  public void setObjectName(String name) {
    objectName = name;
  }

  // can have multiples of a parameter

  public void addDuplicateObject(String parameter, Object value) {

    // Two calls with key phone give one Vector [a, b] under that key. A non-Vector already stored
    // under the key throws ClassCastException.
    Vector object = (Vector) parameters.get(parameter);

    if (object == null) {
      object = new Vector();
    }

    object.add(value);

    parameters.put(parameter, object);

  }

  public void setParameter(String parameter, Object value) {
    parameters.put(parameter, value);
  }

  public String getString(String parameter) {

    String retval = "";

    // A missing name gives an empty string, and a stored value that is not a String throws
    // ClassCastException.
    Object retobj = parameters.get(parameter);

    if (retobj != null) {
      retval = (String) retobj;
    }

    return retval;

  }

  public int getInt(String parameter) throws NumberFormatException {

    int retint;

    Object retobj = parameters.get(parameter);

    // Integers are unboxed and anything else is parsed from its toString, so a stored "42" gives
    // 42. A missing name throws NullPointerException.
    if (retobj instanceof Integer) {
      retint = ((Integer) retobj).intValue();
    } else {
      retint = Integer.parseInt(retobj.toString());
    }

    return retint;

  }

  public Object getObject(String parameter) {
    return parameters.get(parameter);
  }

  public GenericObject getGenericObject(String parameter) {
    return (GenericObject) parameters.get(parameter);
  }

  public String toString() {

    String retval = objectName + "\n";

    Enumeration e = parameters.keys();
    Enumeration f;

    String key;

    // Keys come out in Hashtable enumeration order, not in insertion order.
    while (e.hasMoreElements()) {
      key = (String) e.nextElement();

      Object keyval = parameters.get(key);

      if (keyval instanceof Vector) {
        Vector keyvalV = (Vector) keyval;

        f = keyvalV.elements();

        while (f.hasMoreElements()) {
          Object multiobj = f.nextElement();

          // If phone holds [a, b], this prints "phone: a" and "phone: b" on separate lines.
          retval += key + ": " + multiobj.toString() + "\n";
        }
      } else {
        retval += key + ": " + parameters.get(key).toString() + "\n";
      }

    }

    return retval;

  }

  public String[] listParameters() {

    Object[] objarr = parameters.keySet().toArray();

    String[] paramlist = new String[objarr.length];

    for (int i = 0; i < objarr.length; i++) {
      paramlist[i] = (String) objarr[i];
    }

    return paramlist;
  }

  /**
   * Counts names, so a name with several values counts once.
   */
  public int fieldCount() {
    return parameters.size();
  }

}
