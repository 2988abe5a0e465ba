/*
 * Shows the rows of tblLCBTransmissionFile in a Swing table, 200 records per page, and lets the
 * user filter them by sales order number, sort them by clicking a column header, delete them, and
 * send the selected file by FTP. The inner table model builds the select and count queries from
 * the panel's filter and sort fields. It re-runs the select for every page and skips forward to
 * the page start, and it keeps parallel display and key vectors. find() runs a fresh query and
 * then sets the navigation and Transmit controls, while the back and forward buttons call the
 * model's paging methods. Transmitting reads the FTP settings from tblParameters, uploads the
 * file, stamps TransmittedDateTime, commits, and can send an email. All database work goes through
 * the shared Params.db_statement.
 */
package com.welrira.hsl;

import com.jscape.inet.ftp.FtpException;
import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.MyDefaultCellRenderer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The constructor builds the whole UI, but the table stays empty until init() or find() runs a
 * query.
 */
class LCBTransmissionFiles extends JPanel
{
    /**
     * The model is an inner class, so it reads salesOrderNumber, sortColumn, sortDirection and
     * navigateLabel from this panel directly.
     */
    private LCBTransmissionFilesModel lcbTransmissionFilesModel = new LCBTransmissionFilesModel();
    private JTable lcbTransmissionFilesTable = new JTable(lcbTransmissionFilesModel);
    private JScrollPane lcbTransmissionFilesTableScrollPane = new JScrollPane(lcbTransmissionFilesTable);
    private JButton navigateBack;
    private JButton navigateForward;
    private JLabel navigateLabel = new JLabel();
    /**
     * This is a model column index: 0 orders by Filename and 1 by TransmittedDateTime. Starting at
     * column 1 with "desc" lists the latest transmissions first.
     */
    private int sortColumn = 1;
    /**
     * The value is appended as-is to the ORDER BY clause, so only "asc" and "desc" are ever
     * assigned.
     */
    private String sortDirection = "desc";
    private JButton transmitFile;
    private FormattedTextField salesOrderNumber = new FormattedTextField(5);

    /**
     * The listeners added here call find() and the model, which use the navigation buttons and
     * transmitFile. They only fire after construction has finished, when all of these fields
     * exist.
     */
    LCBTransmissionFiles()
    {
        JPanel             filterPanel;
        JPanel             navigationPanel;
        Box                workBox;
        Box                filterBox;
        Box                detailBox;
        Box                navigationBox;
        GridBagLayout      layout;
        GridBagConstraints constraints;

        filterPanel = setupFilterPanel();

        resultsTable();

        navigationPanel = setupNavigationPanel();

        workBox = Box.createVerticalBox();

        filterBox = Box.createHorizontalBox();
        detailBox = Box.createHorizontalBox();
        navigationBox = Box.createHorizontalBox();
        
        filterBox.add(filterPanel);
        detailBox.add(lcbTransmissionFilesTableScrollPane);
        navigationBox.add(navigationPanel);

        // Struts put 5, 10 and 5 pixels of space between the filter row, the table and the
        // navigation row.
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(filterBox);
        workBox.add(Box.createVerticalStrut(10));
        workBox.add(detailBox);
        workBox.add(Box.createVerticalStrut(5));
        workBox.add(navigationBox);
        
        // The button starts disabled, and find() enables it only when at least one row has loaded,
        // because transmitFile() acts on the selected row.
        transmitFile = new JButton("Transmit");
        transmitFile.setEnabled(false);
        transmitFile.setMnemonic('R');
        transmitFile.setToolTipText("Transmit the file");
        // The success dialog appears only when transmitFile() returns normally. Any exception,
        // including the "already transmitted" and "missing FTP setting" checks, is shown as an
        // error dialog, and the default cursor is restored on both paths.
        transmitFile.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                try
                {
                    transmitFile.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    transmitFile();
                    transmitFile.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(Params.frame,
                                                  "The file has been transmitted",
                                                  "Transmitted",
                                                  JOptionPane.INFORMATION_MESSAGE);
                }
                catch (Exception ex)
                {
                    transmitFile.setCursor(Cursor.getDefaultCursor());
                    JOptionPane.showMessageDialog(Params.frame,
                                                  ex.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        // Both components use GridBagConstraints' default RELATIVE position, so the Transmit
        // button goes in the cell to the right of workBox. Its insets move it 40 pixels down and
        // 10 pixels right.
        layout      = new GridBagLayout();
        constraints = new GridBagConstraints();
        setLayout(layout);

        constraints.anchor = GridBagConstraints.NORTH;
        layout.setConstraints(workBox, constraints);
        add(workBox);
        
        constraints.insets = new Insets(40, 10, 0, 0);
        layout.setConstraints(transmitFile, constraints);
        add(transmitFile);
    }

    /**
     * The field's text is only read later, when executeQuery builds the where clause, so typing
     * alone does not re-query.
     */
    private JPanel setupFilterPanel()
    {
        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        filterPanel.add(new JLabel("Sales order number: "));
        filterPanel.add(salesOrderNumber);
        return filterPanel;
    }

    /**
     * Fixes the table's preferred viewport at 320x450, applies the column widths and renderers,
     * and makes a header click re-sort through find().
     */
    private void resultsTable()
    {
        lcbTransmissionFilesTable.setPreferredScrollableViewportSize(new Dimension(320, 450));
        setColumnSizes();
        setColumnCells();
        lcbTransmissionFilesTable.setShowHorizontalLines(false);

        JTableHeader th = lcbTransmissionFilesTable.getTableHeader();
        th.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                int                column;
                int                viewColumn;
                TableColumnModel   columnModel;

                columnModel = lcbTransmissionFilesTable.getColumnModel();
                // Maps the click x to a view column and then to a model column, so sorting follows
                // the data column even if the user has dragged the columns into a different order.
                viewColumn  = columnModel.getColumnIndexAtX(e.getX());
                column      = lcbTransmissionFilesTable.convertColumnIndexToModel(viewColumn);

                // Only single clicks count. -1 means the click was to the right of the last
                // column.
                if (e.getClickCount() == 1 && column != -1)
                {
                    // A second click on the same column reverses the direction, and a new column
                    // always starts ascending. For example, from the initial column 1/desc,
                    // clicking column 1 gives 1/asc and then clicking column 0 gives 0/asc.
                    if (column == sortColumn)
                    {
                        if (sortDirection.equals("asc"))
                        {
                            sortDirection = "desc";
                        }
                        else
                        {
                            sortDirection = "asc";
                        }
                    }
                    else
                    {
                        sortDirection = "asc";
                    }

                    sortColumn = column;

                    // find() re-runs the query from the first page, so the new order applies to
                    // the whole result, not only to the visible page.
                    find();
                }
            }
        });
    }

    private JPanel setupNavigationPanel()
    {
        JPanel navPanel;

        navigateBack    = new JButton(Images.backIcon);
        navigateForward = new JButton(Images.forwardIcon);
        navigateBack.setToolTipText("Previous group of records");
        navigateForward.setToolTipText("Next group of records");
        navigateBack.setPreferredSize(new Dimension(22, 22));
        navigateForward.setPreferredSize(new Dimension(22, 22));
        // Both buttons stay disabled until find() knows whether there is more than one page.
        navigateBack.setEnabled(false);
        navigateForward.setEnabled(false);
        navigateLabel.setFont(navigateLabel.getFont().deriveFont(Font.PLAIN));
        navigateLabel.setForeground(Color.black);

        navigateBack.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateBack.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Re-runs the stored query and loads the page before the current one. The
                    // model returns without change when the page already starts at record 1.
                    lcbTransmissionFilesModel.previousRecordSet();
                    navigateBack.setCursor(Cursor.getDefaultCursor());
                    // The model fires a table change with a null event, which makes JTable rebuild
                    // its columns from the model and drop the widths and renderers, so they are
                    // reapplied after every page load.
                    setColumnSizes();
                    setColumnCells();
                    // Selects the first row of the new page so that Transmit has a row to work on.
                    lcbTransmissionFilesTable.addRowSelectionInterval(0, 0);
                    lcbTransmissionFilesTable.requestFocus();

                    // Back is enabled unless the page starts at record 1, and forward is enabled
                    // unless loadRecordSet found no further row.
                    if (lcbTransmissionFilesModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }

                    if (lcbTransmissionFilesModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame,
                                                  e.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        // Mirrors the back button: it loads the next page, reapplies the column setup and
        // recomputes both button states.
        navigateForward.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ae)
            {
                try
                {
                    navigateForward.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    lcbTransmissionFilesModel.nextRecordSet();
                    navigateForward.setCursor(Cursor.getDefaultCursor());
                    setColumnSizes();
                    setColumnCells();
                    lcbTransmissionFilesTable.addRowSelectionInterval(0, 0);
                    lcbTransmissionFilesTable.requestFocus();

                    if (lcbTransmissionFilesModel.getFirstRecordSetRow() == 1)
                    {
                        navigateBack.setEnabled(false);
                    }
                    else
                    {
                        navigateBack.setEnabled(true);
                    }

                    if (lcbTransmissionFilesModel.getEndOfRecords())
                    {
                        navigateForward.setEnabled(false);
                    }
                    else
                    {
                        navigateForward.setEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    JOptionPane.showMessageDialog(Params.frame,
                                                  e.getMessage(),
                                                  "Error",
                                                  JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JPanel navLabelPanel = new JPanel();
        navLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        navLabelPanel.add(navigateLabel);

        JPanel navButtonPanel = new JPanel();
        navButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        navButtonPanel.add(navigateBack);
        navButtonPanel.add(navigateForward);

        navPanel = new JPanel();
        // Two equal columns: the "Records x to y" label on the left half, the buttons
        // right-aligned on the right half.
        navPanel.setLayout(new GridLayout(0, 2, 0, 0));
        navPanel.add(navLabelPanel);
        navPanel.add(navButtonPanel);

        return navPanel;
    }

    /**
     * Indexes 0 and 1 are the file name and transmitted time columns. This must run again after
     * any null-event table change, because that recreates the columns.
     */
    private void setColumnSizes()
    {
        TableColumn column = null;

        column = lcbTransmissionFilesTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(200);
        column = lcbTransmissionFilesTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(120);
    }

    /**
     * The header renderer is only adjusted when it is a DefaultTableCellRenderer, which is what
     * the standard look and feels supply; otherwise the header keeps its own look.
     */
    private void setColumnCells()
    {
        MyDefaultCellRenderer  renderer;

        TableCellRenderer headerRenderer = lcbTransmissionFilesTable.getTableHeader().getDefaultRenderer();

        if (headerRenderer instanceof DefaultTableCellRenderer)
        {
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Transmission Files");
            ((DefaultTableCellRenderer)headerRenderer).setHorizontalAlignment(SwingConstants.CENTER);
        }

        // The file name column is left-aligned, with its own tooltip.
        renderer = new MyDefaultCellRenderer();
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Transmission file");
        renderer.setHorizontalAlignment(SwingConstants.LEFT);
        lcbTransmissionFilesTable.getColumnModel().getColumn(0).setCellRenderer(renderer);

        // The transmitted date column is centered, using a separate renderer instance so its
        // tooltip and alignment stay apart from column 0.
        renderer = new MyDefaultCellRenderer();
        renderer.setToolTipText("Transmitted date");
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        lcbTransmissionFilesTable.getColumnModel().getColumn(1).setCellRenderer(renderer);
    }

    /**
     * Moves the viewport so the row's top-left corner, spacing included, is at the view origin,
     * then repaints the frame.
     */
    private void scrollRowToVisible(int row)
    {
        JViewport viewport;
        Rectangle rect;

        viewport = lcbTransmissionFilesTableScrollPane.getViewport();
        rect = lcbTransmissionFilesTable.getCellRect(row, 0, true);

        viewport.setViewPosition(rect.getLocation());
        Params.frame.repaint();
    }

    /**
     * Needs a selected row. With none, rowID is -1 and the key lookup throws, which the button
     * listener shows as an error. The steps run in order: check that the row is not already sent,
     * load and check the FTP settings, upload, stamp and commit, update the cell, then send the
     * email.
     */
    private void transmitFile() throws Exception
    {
        File            transmissionFile;
        int             rowID;
        long            transmissionFileID;
        int             fileType;
        String          transmittedDatim;
        String          ftpHostname = "";
        String          ftpUsername = "";
        String          ftpPassword = "";
        String          LCBEmailAddress = "";
        String          CCEmailAddress = "";
        FTP             ftp;
        String          query;
        String          saveStatement;
        ResultSet       resultSet;
        LightDateTimeField  transmittedDateTime;

        rowID = lcbTransmissionFilesTable.getSelectedRow();
        // The key vector holds the Long ID at index 0, the full-path File at index 1 and the
        // Integer file type at index 2, all set by loadRecordSet.
        transmissionFileID = ((Long)lcbTransmissionFilesModel.getKeyValueAt(rowID, 0)).longValue();
        transmissionFile = (File)lcbTransmissionFilesModel.getKeyValueAt(rowID, 1);
        fileType = ((Integer)lcbTransmissionFilesModel.getKeyValueAt(rowID, 2)).intValue();
        // The "already transmitted" test uses the displayed text of column 1, which holds the
        // formatted TransmittedDateTime. Any non-empty text blocks a resend.
        transmittedDatim = (String)lcbTransmissionFilesModel.getValueAt(rowID, 1);
        if (transmittedDatim != null &&
            !transmittedDatim.equals(""))
        {
            throw new Exception("The file has already been transmitted");
        }

        try
        {
            // The settings come from the row with ID 1. If that row is missing, every value stays
            // "" and the hostname check below rejects the transmit.
            query = " select LCBFTPHostname," +
                    "\t     LCBFTPUsername," +
                    "\t     LCBFTPPassword," +
                    "\t     LCBEmailAddress," +
                    "\t     CCEmailAddress" +
                    " from   tblParameters" +
                    " where  ID = 1";
            resultSet = Params.db_statement.executeQuery(query);
            if (resultSet.next())
            {
                ftpHostname = resultSet.getString(1);
                ftpUsername = resultSet.getString(2);
                ftpPassword = resultSet.getString(3);
                LCBEmailAddress = resultSet.getString(4);
                CCEmailAddress = resultSet.getString(5);
                //
                // Trim all values
                //
                if (ftpHostname != null)
                {
                    ftpHostname = ftpHostname.trim();
                }
                else
                {
                    ftpHostname = "";
                }
                if (ftpUsername != null)
                {
                    ftpUsername = ftpUsername.trim();
                }
                else
                {
                    ftpUsername = "";
                }
                if (ftpPassword != null)
                {
                    ftpPassword = ftpPassword.trim();
                }
                else
                {
                    ftpPassword = "";
                }
                if (LCBEmailAddress != null)
                {
                    LCBEmailAddress = LCBEmailAddress.trim();
                }
                else
                {
                    LCBEmailAddress = "";
                }
                if (CCEmailAddress != null)
                {
                    CCEmailAddress = CCEmailAddress.trim();
                }
                else
                {
                    CCEmailAddress = "";
                }
            }
            resultSet.close();
            //
            // Determine if FTP details have been specified
            //
            if (ftpHostname == null || ftpHostname.equals(""))
            {
                throw new Exception("No FTP hostname has been defined");
            }
            if (ftpUsername == null || ftpUsername.equals(""))
            {
                throw new Exception("No FTP username has been defined");
            }
            if (ftpPassword == null || ftpPassword.equals(""))
            {
                throw new Exception("No FTP password has been defined");
            }

            // 21 is the standard FTP control port.
            ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, 21);
            // Type 1 uploads into the login directory. Type 3 uploads into "tmp" and then renames
            // the file into the sibling "in" directory, so it only appears under "in" after the
            // upload has finished. Other types upload nothing and go on to the timestamp update.
            if (fileType == 1)
            {
                ftp.upload(transmissionFile);
            }
            if (fileType == 3)
            {
                ftp.setDir("tmp");
                ftp.upload(transmissionFile);
                ftp.renameFile(transmissionFile.getName(), "../in/" + transmissionFile.getName());
            }
            // An FTP failure before this point leaves TransmittedDateTime unset, because the
            // update below never runs.
            ftp.disconnect();

            // One formatter gives both the database literal and the display text for the same
            // instant, so the stored value and the table cell match.
            transmittedDateTime = new LightDateTimeField();
            transmittedDateTime.setDisplayFormat(Params.dateTimeFormat,
                                                 Params.dateDelimiter,
                                                 Params.timeDelimiter,
                                                 Params.dateTimeDBFormat);
            transmittedDateTime.setDateTime(Params.getCurrentTime());

            // getDBDateTime() is concatenated without quotes, so it has to return a value already
            // in a form the database accepts as a literal.
            saveStatement = " update tblLCBTransmissionFile set" +
                            "    TransmittedDateTime = " + transmittedDateTime.getDBDateTime() +
                            " where  ID = " + transmissionFileID;
            Params.db_statement.executeUpdate(saveStatement);
            // The cell is only changed after the commit succeeds, so the table never shows a
            // transmission that the database rejected.
            Params.db.commit();
            // setValueAt fires a single-cell update, which keeps the column setup. A second
            // Transmit on this row is then refused by the check above.
            lcbTransmissionFilesModel.setValueAt(transmittedDateTime.getText(), rowID, 1);
            // The email is only sent when an address is set, and CCEmailAddress may be "". A
            // failure here reaches the caller after the commit, so the row stays marked as
            // transmitted even though an error is shown.
            if (LCBEmailAddress != null &&
                !LCBEmailAddress.equals(""))
            {
                SendEmail.sendOutlookMsg(LCBEmailAddress,
                                         CCEmailAddress,
                                         "",
                                         "Sales Order File: " + transmissionFile.getName(),
                                         "The above sales order file has been uploaded to the FTP server",
                                         0,
                                         null,
                                         false);
            }
        }
        catch (FtpException ex)
        {
            // FTP errors, like other non-SQL exceptions below, pass through unchanged without a
            // rollback.
            throw ex;
        }
        catch (SQLException ex)
        {
            // The rollback undoes an uncommitted update. A failing rollback is ignored so that the
            // original SQL error is the one reported.
            try
            {
                Params.db.rollback();
            }
            catch (SQLException e)
            {
                // Ignore
            }
            // Uses the same message format as the model: the driver message, the SQLState in
            // brackets, and the vendor error code.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }


    /**
     * Call this once the panel is built. It sets the filter field's format style before loading
     * the first page.
     */
    public void init()
    {
        salesOrderNumber.setFormatStyle((byte) 0);
        find();
    }

    /**
     * Only resets the text. The table keeps its rows until find() runs again.
     */
    public void clearFilter()
    {
        salesOrderNumber.setText("");
    }

    /**
     * Empties the table, hides the navigation and disables Transmit. The sort column and direction
     * are kept for the next find().
     */
    public void clear()
    {
        clearFilter();
        transmitFile.setEnabled(false);
        lcbTransmissionFilesModel.clear();

        setColumnSizes();
        setColumnCells();

        navigateBack.setVisible(false);
        navigateForward.setVisible(false);
        navigateLabel.setVisible(false);
    }

    /**
     * Puts wait cursors on the frame, the panel and the header. executeQuery errors are caught
     * here, so the default cursors at the end are always restored.
     */
    public void find()
    {
        Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        lcbTransmissionFilesTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try
        {
            // nextRecordSet clears the rows before it runs the select, so if that select fails the
            // model is left with zero rows and the empty-result branch below runs.
            lcbTransmissionFilesModel.executeQuery();
        }
        catch (Exception e)
        {
            transmitFile.setEnabled(false);
            JOptionPane.showMessageDialog(Params.frame,
                                          e.getMessage(),
                                          "Error",
                                          JOptionPane.ERROR_MESSAGE);
        }

        setColumnSizes();
        setColumnCells();

        // Zero rows, from no matches or from a failed query, hides the navigation and reports on
        // the status line through Params.navigation.
        if (lcbTransmissionFilesModel.getRowCount() < 1)
        {
            lcbTransmissionFilesModel.clear();
            lcbTransmissionFilesModel.clear();
            setColumnSizes();
            setColumnCells();
            navigateBack.setVisible(false);
            navigateForward.setVisible(false);
            navigateLabel.setVisible(false);
            transmitFile.setEnabled(false);
            Params.navigation.setStatus("No matching entries found");
        }
        else
        {
            // The first row is preselected so Transmit can act without a click.
            lcbTransmissionFilesTable.addRowSelectionInterval(0, 0);
            lcbTransmissionFilesTable.requestFocus();
            navigateBack.setVisible(true);
            navigateForward.setVisible(true);
            navigateLabel.setVisible(true);
            // Back stays disabled on the first page, and forward is enabled only when
            // loadRecordSet found more than one page.
            navigateBack.setEnabled(false);
            if (!lcbTransmissionFilesModel.getEndOfRecords())
            {
                navigateForward.setEnabled(true);
            }
            transmitFile.setEnabled(true);
        }

        Params.frame.setCursor(Cursor.getDefaultCursor());
        setCursor(Cursor.getDefaultCursor());
        lcbTransmissionFilesTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * The table has no editable cells, so add and save have nothing to act on.
     */
    public void add()
    {
    }

    public void save() throws Exception
    {
    }

    /**
     * Throws when nothing is selected. Otherwise it deletes each selected row through the model,
     * from the highest index down, so that removing a row does not shift the rows still to be
     * deleted. For example, with rows 2 and 5 selected, row 5 goes first and then row 2.
     */
    public void delete() throws Exception
    {
        int    rowId = 0;
        int[]  selectRows;

        if (lcbTransmissionFilesTable.getSelectedRowCount() > 0)
        {
            rowId = lcbTransmissionFilesTable.getSelectedRow();
            // The indices are captured before the loop because the loop itself replaces the
            // selection.
            selectRows = lcbTransmissionFilesTable.getSelectedRows();

            // Iterate through the selected rows from end to beginning, deleting this row, until the rows
            //  have all been deleted.
            for (int i = lcbTransmissionFilesTable.getSelectedRowCount()-1 ; i >= 0 ; i--)
            {
                rowId = selectRows[i];
                try
                {
                    lcbTransmissionFilesModel.deleteRow(rowId);
                }
                catch (Exception e)
                {
                    throw e;
                }

                // After each removal the row above is selected, and row 0 stays at row 0. For
                // example, deleting row 5 selects row 4.
                if (lcbTransmissionFilesModel.getRowCount() > 0)
                {
                    lcbTransmissionFilesTable.clearSelection();
                    if (rowId == 0)
                    {
                        lcbTransmissionFilesTable.addRowSelectionInterval(0, 0);
                    }
                    else
                    {
                        lcbTransmissionFilesTable.addRowSelectionInterval(rowId-1, rowId-1);
                    }
                }
            }
        }
        else
        {
            throw new Exception("No Row Selected");
        }
    }

    /**
     * Always false, since nothing on this panel is edited.
     */
    public boolean modified()
    {
        return false;
    }

    /**
     * rows holds two display strings per record, and keys holds the ID, the File and the type at
     * the same index, so both vectors must always change together. Paging state: firstRecordSetRow
     * is the 1-based number of the page's first record, lastRecordSetRow is the number of the last
     * record loaded, numCurrentSetRows is the count on this page, numRecordSetRows is the page
     * size and numRecords is the total from the count query.
     */
    class LCBTransmissionFilesModel extends AbstractTableModel
    {
        /**
         * Built by executeQuery and reused by every page move, so paging keeps the filter and sort
         * that were in effect at the last find().
         */
        String                    query;
        String                    countQuery;
        /**
         * Shared by every query method. Executing on Params.db_statement closes that statement's
         * previous ResultSet under JDBC rules, so each method finishes with its result set before
         * the next query.
         */
        ResultSet                 resultSet;
        String[]                  columnNames = {"Transmission File",
                                                 "Transmitted"};
        Vector<Vector<Object>>    rows = new Vector<Vector<Object>>();
        Vector<Vector<Object>>    keys = new Vector<Vector<Object>>();
        /**
         * Set when a page load finds no further row. It stops nextRecordSet and disables the
         * forward button.
         */
        boolean                   endOfRecords = false;
        int                       firstRecordSetRow = 1;
        int                       lastRecordSetRow = 0;
        int                       numRecords = 0;
        int                       numCurrentSetRows = 0;
        /**
         * Page size. It also sets the step size in previousRecordSet's skip count.
         */
        int                       numRecordSetRows = 200;

        public LCBTransmissionFilesModel()
        {
        }

        /**
         * Builds the select and count queries from the panel's filter and sort, refreshes the
         * total, resets paging and loads the first page.
         */
        public void executeQuery() throws Exception
        {
            String whereClause = null;

            query = " select ID," +
                    "\t Filename," +
                    "\t FileType," + 
                    "        TransmittedDateTime" +
                    " from   tblLCBTransmissionFile";
            countQuery = " select count(*)" +
                         " from   tblLCBTransmissionFile";

            // A non-empty filter keeps only files that a sales order links to through
            // TransmittedToLCBFileID, matching anywhere in the order number with LIKE '%text%'.
            if (!salesOrderNumber.getText().equals(""))
            {
                // Quotes are doubled so the filter text stays inside the SQL literal
                String salesOrderFilter = salesOrderNumber.getText().replace("'", "''");
                // whereClause starts null, so the first filter adds "where". Any filter added
                // later would join with "and".
                if (whereClause == null)
                {
                    whereClause = " where ID in (select TransmittedToLCBFileID from tblSalesOrder where SalesOrderNumber like '%" + salesOrderFilter + "%')";
                }
                else
                {
                    whereClause = whereClause + " and ID in (select TransmittedToLCBFileID from tblSalesOrder where SalesOrderNumber like '%" + salesOrderFilter + "%')";
                }
            }

            // Both queries get the same clause, so the total in the label counts the same rows
            // that are paged.
            if (whereClause != null)
            {
                query = query + whereClause;
                countQuery = countQuery + whereClause;
            }

            // Any sortColumn other than 0 or 1 leaves the query without an ORDER BY.
            if (sortColumn == 0)
            {
                query = query + " order by Filename " + sortDirection;
            }
            if (sortColumn == 1)
            {
                query = query + " order by TransmittedDateTime " + sortDirection;
            }

            // A count failure is shown but does not stop the page load, and numRecords keeps its
            // previous value.
            try
            {
                getNumRecords();
            }
            catch (Exception ex)
            {
                JOptionPane.showMessageDialog(Params.frame,
                                              ex.getMessage(), 
                                              "Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
            // Resetting here stops nextRecordSet from returning early or skipping, so the load
            // starts at the first record.
            firstRecordSetRow = 1;
            lastRecordSetRow = 0;
            endOfRecords = false;
            try
            {
                nextRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }
        }

        /**
         * Stores count(*) in numRecords. If no row comes back, the previous value stays.
         */
        public void getNumRecords() throws Exception
        {
            try
            {
                resultSet = Params.db_statement.executeQuery(countQuery);
                if (resultSet.next())
                {
                    numRecords = resultSet.getInt(1);
                }
                resultSet.close();
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }

        /**
         * Re-runs the whole select, skips the records already shown and loads the next page. It
         * does nothing once endOfRecords is set.
         */
        public void nextRecordSet() throws Exception
        {
            if (endOfRecords)
            {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // The skip loop also sets firstRecordSetRow to lastRecordSetRow + 1. For example,
            // after records 1 to 200 it skips 200 rows, leaves firstRecordSetRow at 201, and
            // loadRecordSet raises lastRecordSetRow to 400.
            if (lastRecordSetRow > 0)
            {
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow)
                {
                    // The result of next() is not checked. Because the query runs again for each
                    // page, rows added or removed since the last page shift where the new page
                    // starts.
                    resultSet.next();
                    firstRecordSetRow++;
                }
            }

            try
            {
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Re-runs the select and skips to the start of the page before the current one. It does
         * nothing when the current page already starts at record 1.
         */
        public void previousRecordSet() throws Exception
        {
            if (firstRecordSetRow == 1)
            {
                return;
            }

            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                resultSet = Params.db_statement.executeQuery(query);
            }
            catch (SQLException ex)
            {
                throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }

            // The skip count is lastRecordSetRow minus (this page + one page size). For records
            // 201 to 400 that is 400 - (200+200) = 0, so the load starts at record 1. For a last
            // page of 401 to 450 it is 450 - (50+200) = 200, so the load starts at record 201.
            if (firstRecordSetRow > 1)
            {
                endOfRecords = false;
                firstRecordSetRow = 1;
                while (firstRecordSetRow <= lastRecordSetRow-(numCurrentSetRows+numRecordSetRows))
                {
                    resultSet.next();
                    firstRecordSetRow++;
                }
                // lastRecordSetRow drops to the number of skipped records, and loadRecordSet then
                // adds one for each row it loads.
                lastRecordSetRow -= (numCurrentSetRows+numRecordSetRows);
            }

            try
            {
                loadRecordSet();
            }
            catch (Exception e)
            {
                throw e;
            }

            resultSet.close();
        }

        /**
         * Reads up to numRecordSetRows rows from the cursor's current position into fresh vectors,
         * updates the counters and the end flag, and refreshes the label.
         */
        private void loadRecordSet() throws Exception
        {
            Vector<Object>       newRow;
            Vector<Object>       newKey;
            long             ID;
            String           filename;
            int              fileType;
            LightDateTimeField   transmittedDateTime;

            // One formatter is reused for every row, and its text is copied into the row straight
            // away, before the next timestamp overwrites it.
            transmittedDateTime = new LightDateTimeField();
            transmittedDateTime.setDisplayFormat(Params.dateTimeFormat,
                                                 Params.dateDelimiter,
                                                 Params.timeDelimiter,
                                                 Params.dateTimeDBFormat);
            numCurrentSetRows = 0;
            for (int row = 0 ; row < numRecordSetRows ; row++)
            {
                if (resultSet.next())
                {
                    ID           = resultSet.getLong(1);
                    filename     = resultSet.getString(2);
                    fileType     = resultSet.getInt(3);
                    transmittedDateTime.setDateTime(resultSet.getTimestamp(4));
                    if (filename != null)
                    {
                        filename = filename.trim();
                    }

                    newRow = new Vector<Object>();
                    // The table shows only the last path component, while the key keeps the full
                    // path that upload and delete use.
                    newRow.addElement(new File(filename).getName());
                    newRow.addElement(transmittedDateTime.getText());
                    rows.addElement(newRow);

                    newKey = new Vector<Object>();
                    newKey.addElement(new Long(ID));
                    newKey.addElement(new File(filename));
                    newKey.addElement(new Integer(fileType));
                    keys.addElement(newKey);

                    numCurrentSetRows++;
                    lastRecordSetRow++;
                }
                else
                {
                    // A short page means the result is exhausted.
                    endOfRecords = true;
                    break;
                }
            }
            // A full page checks for one more row. With exactly 200 records the first page sets
            // the end flag. The row this consumes does not matter, because the result set is
            // closed next.
            if (!endOfRecords && !resultSet.next())
            {
                endOfRecords = true;
            }

            try
            {
                // A null event makes JTable rebuild its columns, which is why callers reapply the
                // widths and renderers. Exceptions from listeners are ignored here.
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }

            // The last number is the total from the count query, as in "Records 201 to 400 [of
            // 450]".
            navigateLabel.setText("Records " + getFirstRecordSetRow() + " to " + getLastRecordSetRow() + " [of " + getNumRecordSetRows() + "]");
        }

        /**
         * Empties both vectors together. The paging counters keep their values until the next
         * executeQuery resets them.
         */
        public void clear()
        {
            rows = new Vector<Vector<Object>>();
            keys = new Vector<Vector<Object>>();

            try
            {
                fireTableChanged(null);
            }
            catch (Exception e)
            {
            }
        }

        public void addRow(int rowId)
        {
        }

        /**
         * The database steps only run when the ID still exists in the table. Links in
         * tblSalesOrder and tblTransferOrder are reset to 0 before the file row is deleted, and
         * the file on disk is deleted last. The in-memory row is removed even when the database
         * row had already gone.
         */
        public void deleteRow(int rowId) throws Exception
        {
            long    ID;
            File    transmissionFile;
            String  update;
            String  delete;

            try
            {
                if (checkDBRow(rowId))
                {
                    ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                    transmissionFile = (File)getKeyValueAt(rowId, 1);

                    // Remove any linked sales order
                    update = " update tblSalesOrder set" +
                             "    TransmittedToLCBFileID = 0" +
                             " where  TransmittedToLCBFileID = " + ID;
                    try
                    {
                        Params.db_statement.executeUpdate(update);
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }

                    // Remove any linked transfer order
                    update = " update tblTransferOrder set" +
                             "    TransmittedToLCBFileID = 0" +
                             " where  TransmittedToLCBFileID = " + ID;
                    try
                    {
                        Params.db_statement.executeUpdate(update);
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }

                    delete = " delete from tblLCBTransmissionFile" +
                             " where  ID = " + ID;
                    try
                    {
                        Params.db_statement.executeUpdate(delete);
                        // The counters only change once the delete succeeds. Lowering
                        // lastRecordSetRow keeps the next page aligned: after deleting one of
                        // records 1 to 200, the next page skips the 199 that remain.
                        lastRecordSetRow--;
                        numCurrentSetRows--;
                        numRecords--;
                    }
                    catch (SQLException ex)
                    {
                        throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                    }
                    transmissionFile.delete();
                }
            }
            catch (Exception e)
            {
                throw e;
            }

            // Both vectors drop the same index so they stay aligned. The row-deleted event keeps
            // the column setup in place.
            rows.removeElementAt(rowId);
            keys.removeElementAt(rowId);
            fireTableRowsDeleted(rowId, rowId);
        }

        public void save() throws Exception
        {
        }

        /**
         * Returns true only when the key has an ID and a row with that ID exists. "select 0" only
         * tests that the row exists. This reuses the shared resultSet field.
         */
        private boolean checkDBRow(int rowId) throws Exception
        {
            long           ID;
            String         query;
            boolean        DBrecord = false;

            if (getKeyValueAt(rowId, 0) != null)
            {
                ID = ((Long)getKeyValueAt(rowId, 0)).longValue();
                try
                {
                    query = " select 0" +
                            " from   tblLCBTransmissionFile" +
                            " where  ID = " + ID;
                    resultSet = Params.db_statement.executeQuery(query);
                    if (resultSet.next())
                    {
                        DBrecord = true;
                    }
                    resultSet.close();
                }
                catch (SQLException ex)
                {
                    throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
                }
            }

            return DBrecord;
        }

        public int getFirstRecordSetRow()
        {
            return firstRecordSetRow;
        }

        public int getLastRecordSetRow()
        {
            return lastRecordSetRow;
        }

        public int getNumCurrentSetRows()
        {
            return numCurrentSetRows;
        }

        /**
         * Returns the total from the count query (numRecords), not the page size.
         */
        public int getNumRecordSetRows()
        {
            return numRecords;
        }

        public boolean getEndOfRecords()
        {
            return endOfRecords;
        }

        public int getColumnCount()
        {
            return columnNames.length;
        }

        public int getRowCount()
        {
            return rows.size();
        }

        public String getColumnName(int column)
        {
            if (columnNames[column] != null)
            {
                return columnNames[column];
            }
            else
            {
                return "";
            }
        }

        /**
         * Both display columns hold formatted strings, including the transmitted time.
         */
        public Class getColumnClass(int column)
        {
            if (column == 0)
            {
                return String.class;
            }
            else if (column == 1)
            {
                return String.class;
            }
            else
            {
                return Object.class;
            }
        }

        /**
         * No cell is editable, so setValueAt is only ever called from code, by transmitFile.
         */
        public boolean isCellEditable(int row, int column)
        {
            if (column == 1)
            {
                return false;
            }
            else
            {
                return false;
            }
        }

        /**
         * An index outside the loaded page makes Vector.elementAt throw
         * ArrayIndexOutOfBoundsException.
         */
        public Object getKeyValueAt(int aRow, int aColumn)
        {
            Vector key = (Vector)keys.elementAt(aRow);
            return key.elementAt(aColumn);
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            Vector row = (Vector)rows.elementAt(aRow);
            return row.elementAt(aColumn);
        }

        /**
         * Replaces one display value in place and fires a single-cell update, so the columns are
         * not rebuilt.
         */
        public void setValueAt(Object value, int row, int column)
        {
            Vector dataRow = (Vector)rows.elementAt(row);
            dataRow.setElementAt(value, column);
            fireTableCellUpdated(row, column);
        }

        public boolean modified()
        {
            return false;
        }
    }
}
