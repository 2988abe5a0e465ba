// Stand-in for the Moyosoft Outlook folder list (Outlook is not available here).
package com.moyosoft.connector.ms.outlook.folder;

import java.util.ArrayList;

public class FoldersCollection extends ArrayList<OutlookFolder>
{
}
