// Stand-in for the Moyosoft COM object handle (Outlook and COM are not available here): an object
// with named properties kept in memory. A property never set reads as an empty value, and methods
// have no effect.
package com.moyosoft.connector.com;

import java.util.HashMap;
import java.util.Map;

public class Dispatch
{
    private final Map<String, Variant> properties = new HashMap<String, Variant>();

    public Variant invokeGetter(String name)
    {
        Variant value = properties.get(name);
        return value == null ? new Variant(null) : value;
    }

    public Variant invokeMethod(String name, Variant[] arguments)
    {
        return new Variant(null);
    }
}
