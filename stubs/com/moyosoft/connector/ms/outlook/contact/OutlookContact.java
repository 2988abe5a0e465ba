// Stand-in for a Moyosoft Outlook contact (Outlook is not available here): keeps the fields set on
// it; save() puts it in its folder in memory.
package com.moyosoft.connector.ms.outlook.contact;

import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each setter stores its value under its property name, so a later call replaces the earlier one.
 * save() adds the contact to its folder's items once, and saving again adds no duplicate.
 */
public class OutlookContact
{
    private final OutlookFolder folder;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public OutlookContact(OutlookFolder folder)
    {
        this.folder = folder;
    }

    public void save()
    {
        if (!folder.getItems().contains(this))
        {
            folder.getItems().add(this);
        }
    }

    public void setFirstName(String value)
    {
        fields.put("FirstName", value);
    }

    public void setLastName(String value)
    {
        fields.put("LastName", value);
    }

    public void setJobTitle(String value)
    {
        fields.put("JobTitle", value);
    }

    public void setCompanyName(String value)
    {
        fields.put("CompanyName", value);
    }

    public void setEmail1Address(String value)
    {
        fields.put("Email1Address", value);
    }

    public void setBusinessTelephoneNumber(String value)
    {
        fields.put("BusinessTelephoneNumber", value);
    }

    public void setBusinessFaxNumber(String value)
    {
        fields.put("BusinessFaxNumber", value);
    }

    public void setMobileTelephoneNumber(String value)
    {
        fields.put("MobileTelephoneNumber", value);
    }

    public void setBusinessAddress(String value)
    {
        fields.put("BusinessAddress", value);
    }

    public void setBusinessAddressCity(String value)
    {
        fields.put("BusinessAddressCity", value);
    }

    public void setBusinessAddressState(String value)
    {
        fields.put("BusinessAddressState", value);
    }

    public void setBusinessAddressPostalCode(String value)
    {
        fields.put("BusinessAddressPostalCode", value);
    }

    public void setBusinessAddressCountry(String value)
    {
        fields.put("BusinessAddressCountry", value);
    }
}
