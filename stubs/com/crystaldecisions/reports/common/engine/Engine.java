// Stand-in for the Crystal Reports engine class of the same name (the engine is not available here).
// Holds the one shared configuration manager.
package com.crystaldecisions.reports.common.engine;

public class Engine
{
    private static final Engine engine = new Engine();

    private final ConfigurationManager configurationManager = new ConfigurationManager();

    public static Engine getDefault()
    {
        return engine;
    }

    public ConfigurationManager getConfigurationManager()
    {
        return configurationManager;
    }
}
