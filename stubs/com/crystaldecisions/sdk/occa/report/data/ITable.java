// Stand-in for a Crystal Reports SDK table (the engine is not available here).
package com.crystaldecisions.sdk.occa.report.data;

public class ITable
{
    private String name = "";
    private String alias = "";
    private String qualifiedName = "";
    private IConnectionInfo connectionInfo = new IConnectionInfo();

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public void setQualifiedName(String qualifiedName)
    {
        this.qualifiedName = qualifiedName;
    }

    public IConnectionInfo getConnectionInfo()
    {
        return connectionInfo;
    }

    public void setConnectionInfo(IConnectionInfo connectionInfo)
    {
        this.connectionInfo = connectionInfo;
    }
}
