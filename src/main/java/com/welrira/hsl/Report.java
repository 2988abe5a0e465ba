package com.welrira.hsl;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

/**
 * Base of the reports drawn straight onto the printed page. A subclass sets numPages and
 * lineSpacing and draws each page in drawReport, using Xorigin and Yorigin as its pen position.
 * Coordinates are points measured from the paper's top-left corner.
 */
abstract class Report implements Printable {

    protected int numPages = 1;
    protected int lineSpacing = 0;
    protected int Xorigin = 0;
    protected int Yorigin = 0;

    /**
     * pageNumber counts from 0.
     */
    protected abstract void drawReport(Graphics2D g2, int pageNumber);

    /**
     * Pages 0 to numPages - 1 are drawn. The first index at or past numPages returns NO_SUCH_PAGE,
     * which ends the job.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {

        if (pageIndex >= numPages) {
            return NO_SUCH_PAGE;
        }

        drawReport((Graphics2D) g, pageIndex);

        return PAGE_EXISTS;
    }

    /**
     * Shows the print dialog and prints the report; returns false when the user cancels.
     */
    public boolean print(String jobName) throws Exception {

        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.setJobName(jobName);
        printerJob.setPrintable(this);

        // A cancelled dialog prints nothing. A PrinterException from print() reaches the caller.
        if (!printerJob.printDialog()) {
            return false;
        }

        printerJob.print();

        return true;
    }
}
