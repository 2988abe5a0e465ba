// Stand-in for the Crystal Reports SDK property bag (the engine is not available here): a plain
// name/value map.
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.LinkedHashMap;

public class PropertyBag extends LinkedHashMap<String, String>
{
}
