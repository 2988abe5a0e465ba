// Stand-in for the Crystal Reports SDK print/export controller (the Crystal Reports engine is not
// available here). Printing prints the document's text summary through java.awt.print; exporting
// gives that summary as a one-page PDF or as an RTF document (which Word opens).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.Font;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.print.PrintService;

public class PrintOutputController
{
    private final ReportClientDocument document;

    PrintOutputController(ReportClientDocument document)
    {
        this.document = document;
    }

    public void printReport(PrintReportOptions options) throws ReportSDKException
    {
        // Prints only the plain text summary that getReportText builds; the real SDK prints the
        // report's own layout and data, while this stub reads nothing from the options but the
        // printer name.
        final String[] lines = document.getReportText().split("\n");
        PrinterJob job = PrinterJob.getPrinterJob();
        try
        {
            for (PrintService service : PrinterJob.lookupPrintServices())
            {
                if (service.getName().equals(options.getPrinterName()))
                {
                    job.setPrintService(service);
                }
            }
            job.setPrintable((graphics, pageFormat, page) ->
            {
                // Only page 0 exists, so lines that run past the bottom of the page are cut off
                // rather than carried on to further pages as the real SDK's printing would be.
                if (page > 0)
                {
                    return Printable.NO_SUCH_PAGE;
                }
                graphics.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
                int y = (int) pageFormat.getImageableY();
                for (String line : lines)
                {
                    y += 12;
                    graphics.drawString(line, (int) pageFormat.getImageableX(), y);
                }
                return Printable.PAGE_EXISTS;
            });
            job.print();
        }
        catch (PrinterException ex)
        {
            throw new ReportSDKException(ex.getMessage());
        }
    }

    public ByteArrayInputStream export(ReportExportFormat format)
    {
        String[] lines = document.getReportText().split("\n");
        // Any format other than PDF, MSWord included, gives the summary as RTF, where the real SDK
        // exports the rendered report in the chosen format.
        return new ByteArrayInputStream(format == ReportExportFormat.PDF ? pdf(lines) : rtf(lines));
    }

    private static byte[] rtf(String[] lines)
    {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0\\fs20\n");
        for (String line : lines)
        {
            for (char c : line.toCharArray())
            {
                if (c == '\\' || c == '{' || c == '}')
                    rtf.append('\\').append(c);
                else if (c > 127)
                    rtf.append("\\u").append((int) c).append('?');
                else
                    rtf.append(c);
            }
            rtf.append("\\par\n");
        }
        return rtf.append('}').toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] pdf(String[] lines)
    {
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 14 TL 50 800 Td\n");
        for (String line : lines)
        {
            content.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '\n");
        }
        content.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" };
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(pdf, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++)
        {
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            write(pdf, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xrefOffset = pdf.size();
        write(pdf, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + xrefOffset + "\n%%EOF\n");
        return pdf.toByteArray();
    }

    /** PDF text is written one byte a character (Latin-1, as the font's encoding expects). */
    private static void write(ByteArrayOutputStream out, String text)
    {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
