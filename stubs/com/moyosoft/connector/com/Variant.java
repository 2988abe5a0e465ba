// Stand-in for the Moyosoft COM value (Outlook and COM are not available here): holds a dispatch,
// a number or a string.
package com.moyosoft.connector.com;

public class Variant
{
    private final Object value;

    public Variant(Object value)
    {
        this.value = value;
    }

    /** The dispatch held, or null. */
    public Dispatch getDispatch()
    {
        return value instanceof Dispatch ? (Dispatch) value : null;
    }

    public int getInt()
    {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public String getString()
    {
        return value == null ? null : value.toString();
    }
}
