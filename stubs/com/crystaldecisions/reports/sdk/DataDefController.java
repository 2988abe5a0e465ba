// Stand-in for the Crystal Reports SDK data definition controller (the engine is not available here).
package com.crystaldecisions.reports.sdk;

public class DataDefController
{
    private final ParameterFieldController parameterFieldController = new ParameterFieldController();

    public ParameterFieldController getParameterFieldController()
    {
        return parameterFieldController;
    }
}
