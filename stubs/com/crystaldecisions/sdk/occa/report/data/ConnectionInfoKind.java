// Stand-in for the Crystal Reports SDK connection kinds (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.data;

public enum ConnectionInfoKind
{
    SQL
}
