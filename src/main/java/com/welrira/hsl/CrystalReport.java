/*
 * Builds Crystal Reports documents from .rpt files in Params.reportDirectory, points every table
 * of the main report and of each subreport at the database described in Params, sets the report's
 * parameters, and then previews, prints or exports the result. Each public run method follows the
 * same path: it checks that its .rpt file exists, calls initReport to open the file and retarget
 * its tables through switchTables, sets parameters by name unless the mode is INIT, and hands the
 * open document to runReport, which acts on the mode. The server, port, database name, user and
 * password are copied from Params into instance fields when the object is built. The database
 * kind, location, user name and report directory are read from Params on every call. A mode value
 * other than the five constants matches no branch in runReport, so the document is opened and
 * filled but nothing is shown, printed or written.
 */
package com.welrira.hsl;

import com.crystaldecisions.reports.common.engine.ConfigurationManager;
import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.DatabaseController;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.print.PrintService;

/**
 * Holds no per-report state between calls, so one instance can run any number of reports one after
 * another; each run method opens its own ReportClientDocument and passes it on to runReport.
 */
public class CrystalReport
{
    /**
     * Mode codes passed as the mode argument to every run method and tested by runReport. INIT
     * opens the file, retargets its tables and closes it again without setting parameters.
     * PREVIEW_REPORT opens a viewer window. PRINT_REPORT sends the report to the default printer.
     * The two export modes write a file at exportFilename.
     */
    public static final int INIT       			                = 0;
    public static final int PREVIEW_REPORT      		        = 1;
    public static final int PRINT_REPORT        		        = 2;
    public static final int EXPORT_REPORT_TO_WORD               = 3;
    public static final int EXPORT_REPORT_TO_PDF                = 4;

    /**
     * These field initialisers run once, when the object is constructed, so an instance keeps the
     * connection values Params held at that moment. Assigning new values to the Params fields
     * afterwards has no effect on reports run through an existing instance.
     */
    private String server	                                    = Params.db_server;
    private String port	                                        = Params.db_port;
    private String dbName	                                    = Params.db_name;
    private String userName                                     = Params.db_username;
    private String password		                                = Params.db_password;

    private int reportTopMargin                                 = 1;

    /**
     * Does no work beyond the field initialisers above; the throws clause places no extra duty on
     * callers beyond what the signature already requires.
     */
    public CrystalReport() throws Exception
    {
    }

    // Points every table of the report at the configured database connection
    private void switchTables(DatabaseController databaseController) throws ReportSDKException
    {
        String TABLE_NAME_QUALIFIER                             = "";
        String DBUSERNAME                                       = userName;
        String DBPASSWORD                                       = password;
        String SERVERNAME                                       = server;
        String PORTNO                                           = port;
        String DATABASE_NAME                                    = dbName;
        // Uses the same value for every database kind; it is stored under the "Database DLL" key
        // in each table's property bag.
        String DATABASE_DLL                                     = "crdb_jdbc.dll";
        String CONNECTION_STRING                                = "";
        String URI                                              = "";

        // Chooses the JDBC driver URI and connection string from Params.database, compared without
        // regard to case. For a kind outside these five, URI and CONNECTION_STRING keep their
        // initial values, and the loop below still runs with them.
        if (Params.database.equalsIgnoreCase("DERBY"))
        {
            // Uses an embedded Derby database, so no server, port or credentials appear in the
            // URL. With dbName "hsl", the Connection URL becomes jdbc:derby:hsl, and the URI keeps
            // the literal {database} placeholder text.
            URI                                                 = "!org.apache.derby.jdbc.EmbeddedDriver!jdbc:derby:{database}!";
            CONNECTION_STRING                                   = "Use JDBC=b(true);Connection URL=s(jdbc:derby:" + DATABASE_NAME + ");Database Class Name=s(org.apache.derby.jdbc.EmbeddedDriver);Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")";
        }
        else if (Params.database.equalsIgnoreCase("SQLSERVER"))
        {
            // Splices only the server name into the URI. The {database}, {userid} and {password}
            // markers stay in the string as literal text. The URI is framed by "!" characters,
            // with the driver class name before the URL.
            URI                                                 = "!com.microsoft.sqlserver.jdbc.SQLServerDriver!jdbc:sqlserver://" + SERVERNAME + ";" + "DatabaseName={database};" + "user={userid};" + "password={password}!";
            // Writes the connection string in the form Key=b(...) for true/false values and
            // Key=s(...) for strings, with entries separated by semicolons. The URI built on the
            // line above is nested inside it as the "JDBC Connection String" value.
            CONNECTION_STRING                                   = "Use JDBC=b(true);Connection URL=s(jdbc:sqlserver://" + SERVERNAME + ");Database Class Name=s(com.microsoft.sqlserver.jdbc.SQLServerDriver);Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");Trusted_Connection=b(false);JDBC Connection String=s(" + URI + ")";
        }
        else if (Params.database.equalsIgnoreCase("MSACCESS"))
        {
            // Goes through the JDBC-ODBC bridge driver. The Connection URL gives the database name
            // after DBQ=. The URI leaves DBQ, user and password as literal placeholders.
            URI                                                 = "!sun.jdbc.odbc.JdbcOdbcDriver!jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ={database};user={userid};password={password}!";
            CONNECTION_STRING                                   = "Use JDBC=b(true);Connection URL=s(jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + DATABASE_NAME + ");Database Class Name=s(sun.jdbc.odbc.JdbcOdbcDriver);User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")";
        }
        else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
        {
            URI                                                 = "!org.postgresql.Driver!jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
            CONNECTION_STRING                                   = "Use JDBC=b(true);Connection URL=s(jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + ");Database Class Name=s(org.postgresql.Driver);Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")";
        }
        else if (Params.database.equalsIgnoreCase("MYSQL"))
        {
            URI                                                 = "!com.mysql.jdbc.Driver!jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
            CONNECTION_STRING                                   = "Use JDBC=b(true);Connection URL=s(jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + ");Database Class Name=s(com.mysql.jdbc.Driver);Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")";
        }

        // Works on the tables of whichever controller was passed in. initReport calls this once
        // for the main report and once for each subreport, so each call touches only that
        // document's tables.
        Tables tables 											= databaseController.getDatabase().getTables();

        for (int i = 0; i < tables.size(); i++)
        {
            ITable table 										= tables.getTable(i);

            // Changes the case of table names and aliases to match each engine's folding of
            // unquoted identifiers. Derby folds to upper case and PostgreSQL to lower case, so a
            // report table named "Product" becomes "PRODUCT" or "product". Other kinds keep the
            // name stored in the report.
            if (Params.database.equalsIgnoreCase("DERBY"))
            {
                table.setName(table.getName().toUpperCase());
                table.setAlias(table.getAlias().toUpperCase());
            }
            else if (Params.database.equalsIgnoreCase("POSTGRESQL"))
            {
                table.setName(table.getName().toLowerCase());
                table.setAlias(table.getAlias().toLowerCase());
            }
            else
            {
                table.setName(table.getName());
                table.setAlias(table.getAlias());
            }
            // Must run after the case change above, so that the qualified name carries the
            // adjusted spelling.
            table.setQualifiedName(TABLE_NAME_QUALIFIER + table.getName());

            // Fills a new PropertyBag with the JDBC settings built above and installs it as the
            // table's connection attributes. Every table gets the same values, whatever connection
            // it had in the .rpt file.
            IConnectionInfo connectionInfo 						= table.getConnectionInfo();
            PropertyBag propertyBag 							= new PropertyBag();
            propertyBag.put("Trusted_Connection","false");
            propertyBag.put("Server Name", SERVERNAME);
            propertyBag.put("Connection String", CONNECTION_STRING);
            propertyBag.put("Database Name", DATABASE_NAME);
            propertyBag.put("Server Type", "JDBC (JNDI)");
            propertyBag.put("URI", URI);
            propertyBag.put("Use JDBC", "true");
            propertyBag.put("Database DLL", DATABASE_DLL);

            connectionInfo.setAttributes(propertyBag);
            // Sets credentials on the connection info itself rather than inside the property bag.
            connectionInfo.setUserName(DBUSERNAME);
            connectionInfo.setPassword(DBPASSWORD);
            connectionInfo.setKind(ConnectionInfoKind.SQL);
            table.setConnectionInfo(connectionInfo);
            // Applies the changed table to the document's table at the same index. The name,
            // alias, qualified name and connection info must all be set before this call for them
            // to take effect in the report.
            databaseController.setTableLocation(table, 	tables.getTable(i));
        }
    }

    /**
     * Opens the .rpt file and returns it with its main tables and every subreport's tables pointed
     * at the configured database. The caller owns the open document: runReport closes it in the
     * INIT, print and export modes. Any SDK failure while opening or retargeting propagates out of
     * this method as an exception.
     */
    private ReportClientDocument initReport(File reportFile) throws Exception
    {
        // Sets the keycode property on the shared default engine configuration. This happens on
        // every call and before any document is opened.
        ConfigurationManager conf							= Engine.getDefault().getConfigurationManager();
        conf.setProperty("keycode", 						"YOUR-CRYSTAL-REPORTS-KEYCODE");
        ReportClientDocument reportClientDoc 				= new ReportClientDocument();

        // Opens the file by its path. switchTables must come after open, because the database
        // controller only exists for an open document.
        reportClientDoc.open(reportFile.getPath(), 		0);
        switchTables(reportClientDoc.getDatabaseController());

        // The main report's controller covers only its own tables. Each subreport is therefore
        // fetched by name and retargeted through its own controller. With no subreports, size() is
        // 0 and the loop does not run.
        IStrings subReportNames                             = reportClientDoc.getSubreportController().getSubreportNames();
        for (int i = 0; i < subReportNames.size();  i++)
        {
            ISubreportClientDocument subReportClientDoc     = reportClientDoc.getSubreportController().getSubreport(subReportNames.getString(i));
            String subReportName                            = subReportNames.getString(i);

            switchTables(subReportClientDoc.getDatabaseController());
        }
        return reportClientDoc;
    }

    /**
     * Tests the mode against each constant in turn. The constants are distinct, so at most one
     * branch runs per call. In every branch except preview, the document is closed before the
     * method returns normally.
     */
    private void runReport(ReportClientDocument reportClientDoc, int mode, String exportFilename) throws Exception
    {
        // Opening and retargeting already happened in initReport, so INIT only closes the document
        // again.
        if (mode == INIT)
        {
            reportClientDoc.close();
            reportClientDoc                         		= null;
        }

        if (mode == PREVIEW_REPORT)
        {
            // Hands the open document to the viewer frame. This branch does not close the
            // document, so it stays open for use by the frame.
            ReportViewerFrame reportViewerFrame             = new ReportViewerFrame(reportClientDoc);
        }

        if (mode == PRINT_REPORT)
        {
            PrintOutputController pr                		= reportClientDoc.getPrintOutputController();
            PrintReportOptions op                   		= new PrintReportOptions();
            // PrinterJob.getPrintService returns the system's default print service, or null when
            // none is installed. That printer's name is what gets copied into the print options.
            PrinterJob pj                 					= PrinterJob.getPrinterJob();
            PrintService service            				= pj.getPrintService();

            // Stops with a message when there is no default printer, before printReport is ever
            // called.
            if (service == null)
            {
                throw new Exception("No default printer installed");
            }

            op.setPrinterName(service.getName());
            pr.printReport(op);
            pr                                      		= null;
            pj                                      		= null;
            // Closes the document only after printReport has returned.
            reportClientDoc.close();
            reportClientDoc                         		= null;
        }

        if (mode == EXPORT_REPORT_TO_WORD)
        {
            // The export returns the whole Word file as an in-memory stream. That is why the
            // document can be closed straight away, before any bytes are written to disk.
            ByteArrayInputStream byteArrayInputStream       = reportClientDoc.getPrintOutputController().export(ReportExportFormat.MSWord);

            reportClientDoc.close();

            // For a ByteArrayInputStream, available() gives the count of unread bytes, so the
            // array holds the whole export. For a 48,000-byte export, the array has 48,000 slots,
            // read returns x = 48,000, and all of them are copied out. For an empty export, read
            // with length 0 returns 0 and the file is created empty.
            byte[] byteArray 								= new byte[byteArrayInputStream.available()];
            // A null exportFilename makes the File constructor throw NullPointerException. A path
            // that already exists is overwritten by the FileOutputStream.
            File exportFile 								= new File(exportFilename);
            FileOutputStream fileOutputStream 				= new FileOutputStream(exportFile);
            ByteArrayOutputStream byteArrayOutputStream 	= new ByteArrayOutputStream(byteArrayInputStream.available());
            int x 											= byteArrayInputStream.read(byteArray,0,byteArrayInputStream.available());
            byteArrayOutputStream.write(byteArray,0,x);
            // Copies the bytes into a ByteArrayOutputStream first, and writeTo then sends that
            // buffer to the file in one call.
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            fileOutputStream.close();
            byteArrayInputStream                            = null;
            byteArrayOutputStream                           = null;
            fileOutputStream                                = null;
            reportClientDoc                         		= null;
        }

        if (mode == EXPORT_REPORT_TO_PDF)
        {
            // Follows the same steps as the Word branch, but requests the PDF export format.
            ByteArrayInputStream byteArrayInputStream       = reportClientDoc.getPrintOutputController().export(ReportExportFormat.PDF);

            reportClientDoc.close();

            // Sizes the buffer from available(), so it holds the whole PDF. read fills it and
            // returns the count x that is written out.
            byte[] byteArray 								= new byte[byteArrayInputStream.available()];
            File exportFile 								= new File(exportFilename);
            FileOutputStream fileOutputStream 				= new FileOutputStream(exportFile);
            ByteArrayOutputStream byteArrayOutputStream 	= new ByteArrayOutputStream(byteArrayInputStream.available());
            int x 											= byteArrayInputStream.read(byteArray,0,byteArrayInputStream.available());
            byteArrayOutputStream.write(byteArray,0,x);
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            fileOutputStream.close();
            byteArrayInputStream                            = null;
            byteArrayOutputStream                           = null;
            fileOutputStream                                = null;
            reportClientDoc                         		= null;
        }
    }

    /**
     * Runs Init.rpt with the mode exactly as given and never sets any parameters. Called with
     * INIT, it only opens the file, retargets its tables and closes it again.
     */
    public void runInitReport(int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "Init.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        // Checks for the file before calling initReport, so that a missing report produces a
        // message naming the full path looked up.
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc                = initReport(reportFile);
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets four parameters on PriceList.rpt. The effective date is passed as the Date object
     * itself. Location always comes from Params.location rather than from an argument.
     */
    public void runPriceListReport(int priceListID, String priceListCode, Date effectiveDate, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "PriceList.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc                = initReport(reportFile);
        // Skips parameter setup for INIT, because runReport closes the document right away in that
        // mode.
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController    = reportClientDoc.getDataDefController().getParameterFieldController();
            // Sets each parameter by its name in the report. The int values are boxed as Integer
            // objects before being passed.
            paramFieldController.setCurrentValue("", "PriceListID", new Integer(priceListID));
            paramFieldController.setCurrentValue("", "PriceListCode", priceListCode);
            paramFieldController.setCurrentValue("", "EffectiveDate", effectiveDate);
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Narrows the long ID to int with a cast, which keeps only the low 32 bits. An ID of
     * 2,147,483,648 arrives in the report as -2,147,483,648.
     */
    public void runPOSKitReport(long posKitID, int mode, String exportFilename) throws Exception
    {
        String reportName                                       = "POSKit.rpt";

        File reportFile                                         = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc                    = initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController        = reportClientDoc.getDataDefController().getParameterFieldController();
            // Sets POSKitID as the only parameter of this report.
            paramFieldController.setCurrentValue("", "POSKitID", new Integer((int)posKitID));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                              = null;
    }

    /**
     * Sets six parameters: four IDs narrowed from long to int, the report type, and the location
     * from Params. The POS and raw-material purchase order methods below set exactly the same
     * parameters on their own .rpt files.
     */
    public void runPurchaseOrderReport(long purchaseOrderID, long supplierAddressID, long shippingCompanyAddressID, long warehouseAddressID, int reportType, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "PurchaseOrder.rpt";
        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            // Casts each long ID to int before boxing it, so values beyond the int range wrap
            // around.
            paramFieldController.setCurrentValue("", "PurchaseOrderID", new Integer((int)purchaseOrderID));
            paramFieldController.setCurrentValue("", "SupplierAddressID", new Integer((int)supplierAddressID));
            paramFieldController.setCurrentValue("", "ShippingCompanyAddressID", new Integer((int)shippingCompanyAddressID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "ReportType", new Integer(reportType));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Takes the same arguments and sets the same six parameters as runPurchaseOrderReport, but
     * runs POSPurchaseOrder.rpt instead.
     */
    public void runPOSPurchaseOrderReport(long purchaseOrderID, long supplierAddressID, long shippingCompanyAddressID, long warehouseAddressID, int reportType, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "POSPurchaseOrder.rpt";
        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "PurchaseOrderID", new Integer((int)purchaseOrderID));
            paramFieldController.setCurrentValue("", "SupplierAddressID", new Integer((int)supplierAddressID));
            paramFieldController.setCurrentValue("", "ShippingCompanyAddressID", new Integer((int)shippingCompanyAddressID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "ReportType", new Integer(reportType));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Takes the same arguments and sets the same six parameters as runPurchaseOrderReport, but
     * runs RawMaterialPurchaseOrder.rpt.
     */
    public void runRawMaterialPurchaseOrderReport(long purchaseOrderID, long supplierAddressID, long shippingCompanyAddressID, long warehouseAddressID, int reportType, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "RawMaterialPurchaseOrder.rpt";
        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "PurchaseOrderID", new Integer((int)purchaseOrderID));
            paramFieldController.setCurrentValue("", "SupplierAddressID", new Integer((int)supplierAddressID));
            paramFieldController.setCurrentValue("", "ShippingCompanyAddressID", new Integer((int)shippingCompanyAddressID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "ReportType", new Integer(reportType));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets only the order ID, the supplier address and the location. No shipping, warehouse or
     * report-type values are passed to this report.
     */
    public void runOfficePurchaseOrderReport(long purchaseOrderID, long supplierAddressID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "OfficePurchaseOrder.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "PurchaseOrderID", new Integer((int)purchaseOrderID));
            paramFieldController.setCurrentValue("", "SupplierAddressID", new Integer((int)supplierAddressID));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Passes ShowPrices to the report as a Boolean object. Its effect on the output is decided by
     * SalesOrder.rpt itself.
     */
    public void runSalesOrderReport(long salesOrderID, long warehouseAddressID, long customerAddressID, boolean showPrices, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "SalesOrder.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "SalesOrderID", new Integer((int)salesOrderID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "ShowPrices", new Boolean(showPrices));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Takes the same parameter set as runSalesOrderReport, keyed by CreditNoteID instead of
     * SalesOrderID.
     */
    public void runCreditNoteReport(long creditNoteID, long warehouseAddressID, long customerAddressID, boolean showPrices, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "CreditNote.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "CreditNoteID", new Integer((int)creditNoteID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "ShowPrices", new Boolean(showPrices));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Passes the source and destination warehouse addresses as two separate parameters, plus the
     * order ID and the location.
     */
    public void runTransferOrderReport(long transferOrderID, long oldWarehouseAddressID, long newWarehouseAddressID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "TransferOrder.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "TransferOrderID", new Integer((int)transferOrderID));
            paramFieldController.setCurrentValue("", "OldWarehouseAddressID", new Integer((int)oldWarehouseAddressID));
            paramFieldController.setCurrentValue("", "NewWarehouseAddressID", new Integer((int)newWarehouseAddressID));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets the POS order ID, warehouse and customer addresses, and the location. Unlike the sales
     * order report, it has no ShowPrices flag.
     */
    public void runPOSOrderReport(long posOrderID, long warehouseAddressID, long customerAddressID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "POSOrder.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "POSOrderID", new Integer((int)posOrderID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets PickedItemsOnly as the only parameter. No record ID and no Location are passed to this
     * report.
     */
    public void runPOSPickingListReport(boolean pickedItemsOnly, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "POSPickingList.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "PickedItemsOnly", new Boolean(pickedItemsOnly));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets ComplaintID and Location, the only two parameters of this report.
     */
    public void runComplaintReport(long complaintID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "Complaint.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "ComplaintID", new Integer((int)complaintID));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Takes the customer address before the warehouse address in its arguments, unlike several
     * methods above. The parameters are still set by name, so order only matters to callers.
     */
    public void runReturnReport(long returnID, long customerAddressID, long warehouseAddressID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "Return.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "ReturnID", new Integer((int)returnID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets the same parameters as runSalesOrderReport, except that PorterageCustomerAddressID
     * replaces WarehouseAddressID.
     */
    public void runPorterageSalesOrderReport(long salesOrderID, long porterageCustomerAddressID, long customerAddressID, boolean showPrices, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "PorterageSalesOrder.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "SalesOrderID", new Integer((int)salesOrderID));
            paramFieldController.setCurrentValue("", "PorterageCustomerAddressID", new Integer((int)porterageCustomerAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "ShowPrices", new Boolean(showPrices));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Mirrors runPorterageSalesOrderReport, keyed by CreditNoteID instead of SalesOrderID.
     */
    public void runPorterageCreditNoteReport(long creditNoteID, long porterageCustomerAddressID, long customerAddressID, boolean showPrices, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "PorterageCreditNote.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "CreditNoteID", new Integer((int)creditNoteID));
            paramFieldController.setCurrentValue("", "PorterageCustomerAddressID", new Integer((int)porterageCustomerAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
            paramFieldController.setCurrentValue("", "ShowPrices", new Boolean(showPrices));
            paramFieldController.setCurrentValue("", "Location", new Integer(Params.location));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    /**
     * Sets three IDs and no Location parameter, unlike runSalesOrderReport, which takes the same
     * IDs.
     */
    public void runIrelandDeliveryNoteReport(long salesOrderID, long warehouseAddressID, long customerAddressID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "IrelandDeliveryNote.rpt";

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            ParameterFieldController paramFieldController 	= reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "SalesOrderID", new Integer((int)salesOrderID));
            paramFieldController.setCurrentValue("", "WarehouseAddressID", new Integer((int)warehouseAddressID));
            paramFieldController.setCurrentValue("", "CustomerAddressID", new Integer((int)customerAddressID));
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

    public void runProductReport(long productID, int mode, String exportFilename) throws Exception
    {
        String reportName                                   = "Product.rpt";

        // ****************************************
        // Pre-process before running the report
        // ****************************************
        // Update the product recyclability value before the report reads it
        ProductRecyclability.updateProductRecyclability(productID);

        File reportFile                                     = new File(Params.reportDirectory, reportName);
        if (!reportFile.exists())
        {
            throw new Exception("Cannot find report file: " + reportFile.getPath());
        }

        ReportClientDocument reportClientDoc 				= initReport(reportFile);
        if (mode != INIT)
        {
            // Passes the four image filename parameters the values set here. Nothing in this
            // method changes them afterwards.
            String bottleThumbnailImageFilename             = "";
            String bottleImageFilename                      = "";
            String innerPackImageFilename                   = "";
            String outerCaseImageFilename                   = "";
            ParameterFieldController paramFieldController   = reportClientDoc.getDataDefController().getParameterFieldController();
            paramFieldController.setCurrentValue("", "ProductID", new Integer((int)productID));
            // Substitutes an empty string when no user name is set in Params, so the Username
            // parameter always receives a String rather than null.
            if (Params.userName == null)
            {
                paramFieldController.setCurrentValue("", "Username", "");
            }
            else
            {
                paramFieldController.setCurrentValue("", "Username", Params.userName);
            }
            paramFieldController.setCurrentValue("", "BottleThumbnailImageFilename", bottleThumbnailImageFilename);
            paramFieldController.setCurrentValue("", "BottleImageFilename", bottleImageFilename);
            paramFieldController.setCurrentValue("", "InnerPackImageFilename", innerPackImageFilename);
            paramFieldController.setCurrentValue("", "OuterCaseImageFilename", outerCaseImageFilename);
        }
        runReport(reportClientDoc, mode, exportFilename);
        reportFile                                          = null;
    }

}
