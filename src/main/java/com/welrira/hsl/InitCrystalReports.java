/*
 * Builds the shared CrystalReport held in Params on a lowest-priority thread and runs an initial
 * report with 0 and an empty string. Any failure appears in an error dialog queued on the event
 * thread.
 */
package com.welrira.hsl;

import java.awt.EventQueue;

import javax.swing.JOptionPane;

public class InitCrystalReports extends Thread
{
    public InitCrystalReports()
    {
        setPriority(Thread.MIN_PRIORITY);
    }
    
    public void run()
    {
        try
        {
            // The report is stored in Params before runInitReport, so it stays set even if that
            // call throws.
            Params.crystalReport = new CrystalReport();
            Params.crystalReport.runInitReport(0, "");
        }
        catch (Exception ex)
        {
            initException("Could Not Initialise Crystal Reports\n" + ex.getMessage(), "Error");                
        }        
    }

    private void initException(final String exceptionMessage, final String exceptionTitle)
    {
        EventQueue.invokeLater(new Runnable()
        {
           public void run() 
           {
               JOptionPane.showMessageDialog(Params.frame, exceptionMessage, exceptionTitle, JOptionPane.ERROR_MESSAGE);
           }
        });        
    }    
}
