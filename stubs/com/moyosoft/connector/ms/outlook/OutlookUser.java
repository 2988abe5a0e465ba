// Stand-in for the Moyosoft Outlook current user (Outlook is not available here): the user
// logged on to this computer.
package com.moyosoft.connector.ms.outlook;

public class OutlookUser
{
    public String getName()
    {
        return System.getProperty("user.name");
    }
}
