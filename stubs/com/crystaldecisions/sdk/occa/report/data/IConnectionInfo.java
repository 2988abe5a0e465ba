// Stand-in for the Crystal Reports SDK table connection info (the engine is not available here).
// Keeps the logon and attributes it is given.
package com.crystaldecisions.sdk.occa.report.data;

import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;

public class IConnectionInfo
{
    private PropertyBag attributes = new PropertyBag();
    private String userName;
    private String password;
    private ConnectionInfoKind kind;

    public void setAttributes(PropertyBag attributes)
    {
        this.attributes = attributes;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setKind(ConnectionInfoKind kind)
    {
        this.kind = kind;
    }
}
