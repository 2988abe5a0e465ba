// Stand-in for the Moyosoft COM helpers (Outlook and COM are not available here).
package com.moyosoft.connector.com;

public class ComUtil
{
    public static Variant createVariant(Dispatch dispatch)
    {
        return new Variant(dispatch);
    }

    public static Variant createVariant(Dispatch context, int value)
    {
        return new Variant(value);
    }
}
