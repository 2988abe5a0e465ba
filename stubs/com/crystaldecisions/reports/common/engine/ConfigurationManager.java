// Stand-in for the Crystal Reports engine configuration manager (the engine is not available here).
// Keeps the properties it is given.
package com.crystaldecisions.reports.common.engine;

import java.util.Properties;

public class ConfigurationManager
{
    private final Properties properties = new Properties();

    public void setProperty(String name, String value)
    {
        properties.setProperty(name, value);
    }
}
