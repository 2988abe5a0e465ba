/*
 * Shows one report document in a small window whose toolbar prints it or exports it as PDF or
 * Word, and closes the document when the window closes. The constructor builds the toolbar, sizes
 * the frame, centres it over Params.frame and makes it visible, so creating the frame is enough to
 * show it. Printing uses the platform print dialog only to choose a printer, whose name is handed
 * to the report's print output controller. Exporting asks for a target file, adds the extension
 * when it is missing, and copies the exported stream into that file.
 */
package com.welrira.hsl;

import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Window for a report opened in preview mode. It owns the open report document: the user prints
 * it (choosing the printer) or exports it to PDF or Word, and closing the window closes the
 * document.
 */
class ReportViewerFrame extends JFrame {

    /**
     * Used by print and by both exports, and closed in the windowClosed handler, so it must stay
     * open for as long as the frame is shown.
     */
    private ReportClientDocument reportClientDoc;

    ReportViewerFrame(ReportClientDocument reportClientDoc) {

        this.reportClientDoc = reportClientDoc;

        setTitle("HSL - Report");
        setIconImage(Images.iconImage);
        // DISPOSE_ON_CLOSE disposes the window, which fires windowClosed, where the document is
        // closed; a frame only hidden on close would not reach that handler.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                try {
                    ReportViewerFrame.this.reportClientDoc.close();
                } catch (Exception ex) {
                    // The error is shown over Params.frame rather than this frame, because this
                    // window has already been disposed when windowClosed runs.
                    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton print = new JButton("Print", Images.printIcon);
        // Each button handler catches every exception and shows its message over this frame, so a
        // failed print or export leaves the window open for another try.
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    print();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ReportViewerFrame.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton exportToPDF = new JButton("Export to PDF", Images.pdfIcon);
        exportToPDF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    export(ReportExportFormat.PDF, ".pdf");
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ReportViewerFrame.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JButton exportToWord = new JButton("Export to Word", Images.wordLogoIcon);
        exportToWord.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    export(ReportExportFormat.MSWord, ".doc");
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(ReportViewerFrame.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(print);
        toolBar.add(exportToPDF);
        toolBar.add(exportToWord);

        JLabel message = new JLabel("The report is ready to print or export.", SwingConstants.CENTER);
        message.setPreferredSize(new Dimension(500, 150));

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(message, BorderLayout.CENTER);
        // pack() sizes the frame first, because the centring below reads getWidth and getHeight,
        // which are 0 before the frame has a size.
        pack();

        // Centre the window on the main frame
        Point point = Params.frame.getLocation();
        // The offset is half the difference of the two sizes on each axis; for example, a main
        // frame at (100, 50) sized 1000 by 800 and this frame sized 520 by 200 moves the point by
        // (240, 300) to (340, 350).
        point.translate((Params.frame.getWidth() / 2) - (getWidth() / 2), (Params.frame.getHeight() / 2) - (getHeight() / 2));
        setLocation(point);

        setVisible(true);
    }

    private void print() throws Exception {

        PrinterJob printerJob = PrinterJob.getPrinterJob();

        // Cancelling prints nothing; of the dialog's choices, only the selected printer's name is
        // passed on below.
        if (!printerJob.printDialog()) {
            return;
        }

        PrintReportOptions printReportOptions = new PrintReportOptions();
        printReportOptions.setPrinterName(printerJob.getPrintService().getName());

        PrintOutputController printOutputController = reportClientDoc.getPrintOutputController();
        printOutputController.printReport(printReportOptions);
    }

    private void export(ReportExportFormat format, String extension) throws Exception {

        JFileChooser fileChooser = new JFileChooser();

        // Closing or cancelling the save dialog writes no file.
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File exportFile = fileChooser.getSelectedFile();
        // The test ignores case, so "report.PDF" is kept as it is, while "report" becomes
        // "report.pdf".
        if (!exportFile.getName().toLowerCase().endsWith(extension)) {
            exportFile = new File(exportFile.getPath() + extension);
        }

        InputStream inputStream = reportClientDoc.getPrintOutputController().export(format);
        FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
        try {
            // The whole export is read into memory by readAllBytes before it is written; the
            // finally block closes the file and then the export stream, whether or not the write
            // succeeds.
            fileOutputStream.write(inputStream.readAllBytes());
        } finally {
            fileOutputStream.close();
            inputStream.close();
        }
    }
}
