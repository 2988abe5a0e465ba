/*
 * Builds a tabbed Swing panel of 28 attachment slots for one product, grouped into artwork,
 * product images and documents. Each slot holds only a filename and offers add, delete and view
 * buttons. Filenames are read from and written to one row of tblProductAttachments keyed by
 * productID, through the shared statement in Params. The files themselves live on an FTP server in
 * a per-product directory under ftpRootDir. A caller picks the product with find(long) or
 * save(long), both of which store productID for later FTP paths, and can ask modified() whether
 * the slots differ from the stored row. Every slot button first calls the parent's public
 * no-argument actionSave through reflection; add and delete call it again afterwards, so the
 * parent's save logic runs around every change.
 */
package com.welrira.hsl;

import com.welrira.utils.StringManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Owns every ProductAttachment slot. The inner slot class reads this instance's productID and
 * parentFrame and calls its FTP helpers directly, so a slot only works inside one of these panels
 * and always acts on the product currently set here.
 */
class ProductAttachments
extends JPanel {

    /**
     * Object whose public no-argument actionSave is looked up by name at run time. Any class works
     * as long as it has that method; otherwise the slot buttons show the resulting
     * NoSuchMethodException in an error dialog.
     */
    private Object            parent;
    /**
     * Owner of the file chooser and of the error dialogs raised by the slot buttons.
     */
    private JFrame            parentFrame;
    /**
     * Key of the row in tblProductAttachments and name of the product's FTP subdirectory.
     * find(long) and save(long) set it and clear() resets it to 0. It is read at the moment each
     * upload, delete or download runs, so after clear those paths end in /0.
     */
    private long              productID;
    /**
     * Last edit permission passed to setUpdateable; init reuses it when it re-reads the delete
     * setting.
     */
    private boolean           updateable           = true;
    private static final int  attachmentImageHeight = 135;
    private static final int  attachmentImageWidth  = 135;
    /**
     * The 28 slots. Their declaration order matches the column order of the selects in find and
     * modified, the column and value lists in save, and the element order returned by getFiles.
     */
    private ProductAttachment frontLabelArtworkImage;
    private ProductAttachment rearLabelArtworkImage;
    private ProductAttachment neckLabelArtworkImage;
    private ProductAttachment innerPackArtworkImage;
    private ProductAttachment outerCaseArtworkImage;
    private ProductAttachment bottleImage;
    private ProductAttachment bottleImage2;
    private ProductAttachment bottleBarcodeImage;
    private ProductAttachment innerPackImage;
    private ProductAttachment innerPackBarcodeImage;
    private ProductAttachment outerCaseImage;
    private ProductAttachment outerCaseImage2;
    private ProductAttachment outerCaseImage3;
    private ProductAttachment outerCaseBarcodeImage;
    private ProductAttachment allergenRiskAssessment;
    private ProductAttachment allergenTestResults;
    private ProductAttachment ifsCertificate;
    private ProductAttachment FSSC2200;
    private ProductAttachment hygienicDeclarationCertificate;
    private ProductAttachment brcCertificate;
    private ProductAttachment isoCertificate;
    private ProductAttachment brcgsCertificate;
    private ProductAttachment biodynamicallyCertification;
    private ProductAttachment fairTradeCertification;
    private ProductAttachment halalCertification;
    private ProductAttachment kosherCertification;
    private ProductAttachment organicCertification;
    private ProductAttachment gmoCertification;
    /**
     * Connection settings handed to every FTP object this class creates. Each upload, delete or
     * download opens its own connection and disconnects afterwards; nothing is shared between
     * calls.
     */
    private static final String ftpHostname        = Params.attachmentFtpHostname;
    private static final String ftpUsername        = "ftp_user";
    private static final String ftpPassword        = "FTP_PASSWORD";
    private static final int    ftpPort            = 21;
	/**
	 * Remote base directory. A product's files sit in a subdirectory named by its ID, so product
	 * 42 uses hsl/products/42.
	 */
	private static final String ftpRootDir         = "hsl/products";

    /**
     * Builds all slots and tabs at once. productID stays 0 until find or save supplies one, and
     * each slot starts with a null filename.
     */
    ProductAttachments(Object parent, JFrame parentFrame) {
        this.parent      = parent;
        this.parentFrame = parentFrame;
        setupPanel();
    }

    /**
     * Creates the slots with their border titles and arranges them in three tabs. The titles are
     * display text only and never reach the database or the FTP server.
     */
    private void setupPanel() {
        frontLabelArtworkImage = new ProductAttachment("Front Label");
        rearLabelArtworkImage  = new ProductAttachment("Rear Label");
        neckLabelArtworkImage  = new ProductAttachment("Neck Label");
        innerPackArtworkImage  = new ProductAttachment("Inner Pack");
        outerCaseArtworkImage  = new ProductAttachment("Outer Case");
        bottleImage            = new ProductAttachment("Bottle (Front)");
        bottleImage2           = new ProductAttachment("Bottle (Rear)");
        bottleBarcodeImage     = new ProductAttachment("Bottle Barcode");
        innerPackImage         = new ProductAttachment("Inner Pack");
        innerPackBarcodeImage  = new ProductAttachment("Inner Pack Barcode");
        outerCaseImage         = new ProductAttachment("Outer Case (1)");
        outerCaseImage2        = new ProductAttachment("Outer Case (2)");
        outerCaseImage3        = new ProductAttachment("Outer Case (3)");
        outerCaseBarcodeImage  = new ProductAttachment("Outer Case Barcode");
        allergenRiskAssessment          = new ProductAttachment("Allergen Risk Assessment");
        allergenTestResults             = new ProductAttachment("Allergen Test Results");
        ifsCertificate                  = new ProductAttachment("IFS Certificate");
        FSSC2200                        = new ProductAttachment("FSSC2200");
        hygienicDeclarationCertificate  = new ProductAttachment("Hygienic Declaration/Cert");
        brcCertificate                  = new ProductAttachment("BRC Certificate");
        isoCertificate                  = new ProductAttachment("ISO Certificate");
        brcgsCertificate                = new ProductAttachment("BRCGS Certificate");
        biodynamicallyCertification     = new ProductAttachment("Biodynamically Cert");
        fairTradeCertification          = new ProductAttachment("Fair Trade Certification");
        halalCertification              = new ProductAttachment("Halal Certification");
        kosherCertification             = new ProductAttachment("Kosher Certification");
        organicCertification            = new ProductAttachment("Organic Certification");
        gmoCertification                = new ProductAttachment("GMO's Certification");
        // GridLayout sizes every cell to the largest preferred size among its components. Fixing
        // one slot per tab at 165 by 185 therefore sets the cell size for the whole tab.
        frontLabelArtworkImage.setPreferredSize(new Dimension(165,185));
        bottleImage.setPreferredSize(new Dimension(165,185));
        allergenRiskAssessment.setPreferredSize(new Dimension(165,185));

        JPanel artworkPanel = new JPanel();
        // Zero rows with five columns lets GridLayout add rows as needed. The five slots fill the
        // first row and the ten blank labels make two more, giving the same three-row grid as the
        // image tab.
        artworkPanel.setLayout(new GridLayout(0,5,10,0));
        artworkPanel.add(frontLabelArtworkImage);
        artworkPanel.add(rearLabelArtworkImage);
        artworkPanel.add(neckLabelArtworkImage);
        artworkPanel.add(innerPackArtworkImage);
        artworkPanel.add(outerCaseArtworkImage);
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.add(new JLabel());
        artworkPanel.setBorder(new EmptyBorder(5,5,5,5));

        // Each row of five cells is one packaging level: bottle front, rear and barcode plus two
        // blanks; inner pack and its barcode plus three blanks; then three outer case images,
        // their barcode and one blank. Moving a slot means moving blank labels as well, or later
        // slots shift into the wrong row.
        JPanel imagePanel = new JPanel();
        imagePanel.setLayout(new GridLayout(0,5,10,0));
        imagePanel.add(bottleImage);
        imagePanel.add(bottleImage2);
        imagePanel.add(bottleBarcodeImage);
        imagePanel.add(new JLabel());
        imagePanel.add(new JLabel());
        imagePanel.add(innerPackImage);
        imagePanel.add(innerPackBarcodeImage);
        imagePanel.add(new JLabel());
        imagePanel.add(new JLabel());
        imagePanel.add(new JLabel());
        imagePanel.add(outerCaseImage);
        imagePanel.add(outerCaseImage2);
        imagePanel.add(outerCaseImage3);
        imagePanel.add(outerCaseBarcodeImage);
        imagePanel.add(new JLabel());
        imagePanel.setBorder(new EmptyBorder(5,5,5,5));

        JPanel documentsPanel = new JPanel();
        // Seven columns place the fourteen documents in two full rows, and the trailing blank
        // label forces a third row (15 cells over 7 columns rounds up to 3). Only this tab is
        // wrapped in a scroll pane, so it can scroll if the grid outgrows the space.
        documentsPanel.setLayout(new GridLayout(0,7,10,0));
        documentsPanel.add(allergenRiskAssessment);
        documentsPanel.add(allergenTestResults);
        documentsPanel.add(ifsCertificate);
        documentsPanel.add(FSSC2200);
        documentsPanel.add(hygienicDeclarationCertificate);
        documentsPanel.add(brcCertificate);
        documentsPanel.add(isoCertificate);
        documentsPanel.add(brcgsCertificate);
        documentsPanel.add(biodynamicallyCertification);
        documentsPanel.add(fairTradeCertification);
        documentsPanel.add(halalCertification);
        documentsPanel.add(kosherCertification);
        documentsPanel.add(organicCertification);
        documentsPanel.add(gmoCertification);
        documentsPanel.add(new JLabel());
        documentsPanel.setBorder(new EmptyBorder(5,5,5,5));

        JTabbedPane attachmentsPane = new JTabbedPane();
        attachmentsPane.add("Artwork", artworkPanel);
        attachmentsPane.add("Image", imagePanel);
        attachmentsPane.add("Documents", new JScrollPane(documentsPanel));
        // A left-aligned FlowLayout with no gaps keeps the tabbed pane at its preferred size
        // instead of stretching it across the whole panel.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
        add(attachmentsPane);
        setBorder(new EmptyBorder(5,5,5,5));
    }

    /**
     * Stores the edit permission and applies it to every slot together with the current delete
     * setting from Params. If that setting cannot be read, an error dialog is shown and deletion
     * stays off, while adding still follows updateable.
     */
    public void setUpdateable(boolean updateable) {
        this.updateable = updateable;
        boolean deleteRecords = false;
        // The delete setting is queried on every call rather than cached. On failure deleteRecords
        // stays false, which keeps every delete button disabled. This dialog is owned by
        // Params.frame, not parentFrame.
        try {deleteRecords = Params.deleteRecordsEnabled();} catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
        // This is the slot's two-argument overload, which only switches the add and delete
        // buttons. The view button keeps whatever state displayImage last gave it.
        frontLabelArtworkImage.setEnabled(this.updateable, deleteRecords);
        rearLabelArtworkImage.setEnabled(this.updateable, deleteRecords);
        neckLabelArtworkImage.setEnabled(this.updateable, deleteRecords);
        innerPackArtworkImage.setEnabled(this.updateable, deleteRecords);
        outerCaseArtworkImage.setEnabled(this.updateable, deleteRecords);
        bottleImage.setEnabled(this.updateable, deleteRecords);
        bottleImage2.setEnabled(this.updateable, deleteRecords);
        bottleBarcodeImage.setEnabled(this.updateable, deleteRecords);
        innerPackImage.setEnabled(this.updateable, deleteRecords);
        innerPackBarcodeImage.setEnabled(this.updateable, deleteRecords);
        outerCaseImage.setEnabled(this.updateable, deleteRecords);
        outerCaseImage2.setEnabled(this.updateable, deleteRecords);
        outerCaseImage3.setEnabled(this.updateable, deleteRecords);
        outerCaseBarcodeImage.setEnabled(this.updateable, deleteRecords);
        allergenRiskAssessment.setEnabled(this.updateable, deleteRecords);
        allergenTestResults.setEnabled(this.updateable, deleteRecords);
        ifsCertificate.setEnabled(this.updateable, deleteRecords);
        FSSC2200.setEnabled(this.updateable, deleteRecords);
        hygienicDeclarationCertificate.setEnabled(this.updateable, deleteRecords);
        brcCertificate.setEnabled(this.updateable, deleteRecords);
        isoCertificate.setEnabled(this.updateable, deleteRecords);
        brcgsCertificate.setEnabled(this.updateable, deleteRecords);
        biodynamicallyCertification.setEnabled(this.updateable, deleteRecords);
        fairTradeCertification.setEnabled(this.updateable, deleteRecords);
        halalCertification.setEnabled(this.updateable, deleteRecords);
        kosherCertification.setEnabled(this.updateable, deleteRecords);
        organicCertification.setEnabled(this.updateable, deleteRecords);
        gmoCertification.setEnabled(this.updateable, deleteRecords);
    }

    /**
     * Works like setUpdateable without changing the stored permission. It re-applies the last
     * updateable value with a freshly read delete setting, so a changed delete setting reaches
     * every slot.
     */
    public void init() {
        boolean deleteRecords = false;
        try {deleteRecords = Params.deleteRecordsEnabled();} catch(Exception ex) {JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}
        frontLabelArtworkImage.setEnabled(updateable, deleteRecords);
        rearLabelArtworkImage.setEnabled(updateable, deleteRecords);
        neckLabelArtworkImage.setEnabled(updateable, deleteRecords);
        innerPackArtworkImage.setEnabled(updateable, deleteRecords);
        outerCaseArtworkImage.setEnabled(updateable, deleteRecords);
        bottleImage.setEnabled(updateable, deleteRecords);
        bottleImage2.setEnabled(updateable, deleteRecords);
        bottleBarcodeImage.setEnabled(updateable, deleteRecords);
        innerPackImage.setEnabled(updateable, deleteRecords);
        innerPackBarcodeImage.setEnabled(updateable, deleteRecords);
        outerCaseImage.setEnabled(updateable, deleteRecords);
        outerCaseImage2.setEnabled(updateable, deleteRecords);
        outerCaseImage3.setEnabled(updateable, deleteRecords);
        outerCaseBarcodeImage.setEnabled(updateable, deleteRecords);
        allergenRiskAssessment.setEnabled(updateable, deleteRecords);
        allergenTestResults.setEnabled(updateable, deleteRecords);
        ifsCertificate.setEnabled(updateable, deleteRecords);
        FSSC2200.setEnabled(updateable, deleteRecords);
        hygienicDeclarationCertificate.setEnabled(updateable, deleteRecords);
        brcCertificate.setEnabled(updateable, deleteRecords);
        isoCertificate.setEnabled(updateable, deleteRecords);
        brcgsCertificate.setEnabled(updateable, deleteRecords);
        biodynamicallyCertification.setEnabled(updateable, deleteRecords);
        fairTradeCertification.setEnabled(updateable, deleteRecords);
        halalCertification.setEnabled(updateable, deleteRecords);
        kosherCertification.setEnabled(updateable, deleteRecords);
        organicCertification.setEnabled(updateable, deleteRecords);
        gmoCertification.setEnabled(updateable, deleteRecords);
    }

    /**
     * Forgets the product and blanks every slot. setFilename("") runs displayImage's empty branch,
     * which removes the icon and disables view and delete on each slot.
     */
    public void clear() {
        productID = 0;
        // Each slot is reset in its own try block, so an exception from one setFilename does not
        // stop the remaining slots from being cleared.
        try{frontLabelArtworkImage.setFilename("");}catch(Exception ex){}
        try{rearLabelArtworkImage.setFilename("");}catch(Exception ex){}
        try{neckLabelArtworkImage.setFilename("");}catch(Exception ex){}
        try{innerPackArtworkImage.setFilename("");}catch(Exception ex){}
        try{outerCaseArtworkImage.setFilename("");}catch(Exception ex){}
        try{bottleImage.setFilename("");}catch(Exception ex){}
        try{bottleImage2.setFilename("");}catch(Exception ex){}
        try{bottleBarcodeImage.setFilename("");}catch(Exception ex){}
        try{innerPackImage.setFilename("");}catch(Exception ex){}
        try{innerPackBarcodeImage.setFilename("");}catch(Exception ex){}
        try{outerCaseImage.setFilename("");}catch(Exception ex){}
        try{outerCaseImage2.setFilename("");}catch(Exception ex){}
        try{outerCaseImage3.setFilename("");}catch(Exception ex){}
        try{outerCaseBarcodeImage.setFilename("");}catch(Exception ex){}
        try{allergenRiskAssessment.setFilename("");}catch(Exception ex){}
        try{allergenTestResults.setFilename("");}catch(Exception ex){}
        try{ifsCertificate.setFilename("");}catch(Exception ex){}
        try{FSSC2200.setFilename("");}catch(Exception ex){}
        try{hygienicDeclarationCertificate.setFilename("");}catch(Exception ex){}
        try{brcCertificate.setFilename("");}catch(Exception ex){}
        try{isoCertificate.setFilename("");}catch(Exception ex){}
        try{brcgsCertificate.setFilename("");}catch(Exception ex){}
        try{biodynamicallyCertification.setFilename("");}catch(Exception ex){}
        try{fairTradeCertification.setFilename("");}catch(Exception ex){}
        try{halalCertification.setFilename("");}catch(Exception ex){}
        try{kosherCertification.setFilename("");}catch(Exception ex){}
        try{organicCertification.setFilename("");}catch(Exception ex){}
        try{gmoCertification.setFilename("");}catch(Exception ex){}
    }

    /**
     * Loads the stored filenames for the given product into the slots. The ID is kept so that
     * later uploads, deletes and downloads use the same product directory.
     */
    public void find(long productID)
    throws Exception {
        this.productID = productID;
        find();
    }

    /**
     * Reads the attachment row for productID and hands each column to its slot through
     * setFilename, which also refreshes the icon and buttons. If no row exists the loop body never
     * runs, and each slot keeps the filename it already had unless clear ran first.
     */
    private void find()
    throws Exception {
        // Each local starts null and is assigned only inside the loop, so none of these values is
        // used when no row is found.
        String frontLabelArtwork = null;
        String rearLabelArtwork = null;
        String neckLabelArtwork = null;
        String innerPackArtwork = null;
        String outerCaseArtwork = null;
        String bottleImage = null;
        String bottleImage2 = null;
        String bottleBarcodeImage = null;
        String innerPackImage = null;
        String innerPackBarcodeImage = null;
        String outerCaseImage = null;
        String outerCaseImage2 = null;
        String outerCaseImage3 = null;
        String outerCaseBarcodeImage = null;
        String allergenRiskAssessment = null;
        String allergenTestResults = null;
        String ifsCertificate = null;
        String FSSC2200 = null;
        String hygienicDeclarationCertificate = null;
        String brcCertificate = null;
        String isoCertificate = null;
        String brcgsCertificate = null;
        String biodynamicallyCertification = null;
        String fairTradeCertification = null;
        String halalCertification = null;
        String kosherCertification = null;
        String organicCertification = null;
        String gmoCertification = null;

        // The getString indexes below depend on these column positions, 1 to 28. Adding or moving
        // a column means renumbering every index after it. productID is a long, so concatenating
        // it yields only digits and possibly a minus sign.
        String query = " select FrontLabelArtwork,"
                     + "        RearLabelArtwork,"
                     + "        NeckLabelArtwork,"
                     + "        InnerPackArtwork,"
                     + "        OuterCaseArtwork,"
                     + "        BottleImage,"
                     + "        BottleImage2,"
                     + "        BottleBarcodeImage,"
                     + "        InnerPackImage,"
                     + "        InnerPackBarcodeImage,"
                     + "        OuterCaseImage,"
                     + "        OuterCaseImage2,"
                     + "        OuterCaseImage3,"
                     + "        OuterCaseBarcodeImage,"
                     + "        AllergenRiskAssessment,"
                     + "        AllergenTestResults,"
                     + "        IFSCertificate,"
                     + "        FSSC2200,"
                     + "        HygienicDeclarationCertificate,"
                     + "        BRCCertificate,"
                     + "        ISOCertificate,"
                     + "        BRCGSCertificate,"
                     + "        BiodynamicallyCertification,"
                     + "        FairTradeCertification,"
                     + "        HalalCertification,"
                     + "        KosherCertification,"
                     + "        OrganicCertification,"
                     + "        GMOCertification"
                     + " from   tblProductAttachments"
                     + " where  ProductID = " + productID;
        // A non-SQL exception, including one thrown by a slot's setFilename, passes through the
        // second catch unchanged.
        try {
            // The statement is shared through Params. Running another query on the same statement
            // closes any result set it still has open, so this result set must be fully consumed
            // before anything else uses that statement.
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // This is a while loop, not an if. If several rows share the ProductID, each is
            // applied in turn and the last row read decides what the slots show.
            while(resultSet.next()) {
                // Index n reads the nth column of the select above; JDBC column indexes start at
                // 1.
                frontLabelArtwork = resultSet.getString(1);
                rearLabelArtwork = resultSet.getString(2);
                neckLabelArtwork = resultSet.getString(3);
                innerPackArtwork = resultSet.getString(4);
                outerCaseArtwork = resultSet.getString(5);
                bottleImage = resultSet.getString(6);
                bottleImage2 = resultSet.getString(7);
                bottleBarcodeImage = resultSet.getString(8);
                innerPackImage = resultSet.getString(9);
                innerPackBarcodeImage = resultSet.getString(10);
                outerCaseImage = resultSet.getString(11);
                outerCaseImage2 = resultSet.getString(12);
                outerCaseImage3 = resultSet.getString(13);
                outerCaseBarcodeImage = resultSet.getString(14);
                allergenRiskAssessment = resultSet.getString(15);
                allergenTestResults = resultSet.getString(16);
                ifsCertificate = resultSet.getString(17);
                FSSC2200 = resultSet.getString(18);
                hygienicDeclarationCertificate = resultSet.getString(19);
                brcCertificate = resultSet.getString(20);
                isoCertificate = resultSet.getString(21);
                brcgsCertificate = resultSet.getString(22);
                biodynamicallyCertification = resultSet.getString(23);
                fairTradeCertification = resultSet.getString(24);
                halalCertification = resultSet.getString(25);
                kosherCertification = resultSet.getString(26);
                organicCertification = resultSet.getString(27);
                gmoCertification = resultSet.getString(28);

                // Null columns become empty strings and other values are trimmed. A padded value
                // such as "front.pdf   " arrives as "front.pdf", and an unset column means no
                // attachment to displayImage.
                if (frontLabelArtwork != null)
                    frontLabelArtwork = frontLabelArtwork.trim();
                else
                    frontLabelArtwork = "";
                if (rearLabelArtwork != null)
                    rearLabelArtwork = rearLabelArtwork.trim();
                else
                    rearLabelArtwork = "";
                if (neckLabelArtwork != null)
                    neckLabelArtwork = neckLabelArtwork.trim();
                else
                    neckLabelArtwork = "";
                if (innerPackArtwork != null)
                    innerPackArtwork = innerPackArtwork.trim();
                else
                    innerPackArtwork = "";
                if (outerCaseArtwork != null)
                    outerCaseArtwork = outerCaseArtwork.trim();
                else
                    outerCaseArtwork = "";
                if (bottleImage != null)
                    bottleImage = bottleImage.trim();
                else
                    bottleImage = "";
                if (bottleImage2 != null)
                    bottleImage2 = bottleImage2.trim();
                else
                    bottleImage2 = "";
                if (bottleBarcodeImage != null)
                    bottleBarcodeImage = bottleBarcodeImage.trim();
                else
                    bottleBarcodeImage = "";
                if (innerPackImage != null)
                    innerPackImage = innerPackImage.trim();
                else
                    innerPackImage = "";
                if (innerPackBarcodeImage != null)
                    innerPackBarcodeImage = innerPackBarcodeImage.trim();
                else
                    innerPackBarcodeImage = "";
                if (outerCaseImage != null)
                    outerCaseImage = outerCaseImage.trim();
                else
                    outerCaseImage = "";
                if (outerCaseImage2 != null)
                    outerCaseImage2 = outerCaseImage2.trim();
                else
                    outerCaseImage2 = "";
                if (outerCaseImage3 != null)
                    outerCaseImage3 = outerCaseImage3.trim();
                else
                    outerCaseImage3 = "";
                if (outerCaseBarcodeImage != null)
                    outerCaseBarcodeImage = outerCaseBarcodeImage.trim();
                else
                    outerCaseBarcodeImage = "";
                if (allergenRiskAssessment != null)
                    allergenRiskAssessment = allergenRiskAssessment.trim();
                else
                    allergenRiskAssessment = "";
                if (allergenTestResults != null)
                    allergenTestResults = allergenTestResults.trim();
                else
                    allergenTestResults = "";
                if (ifsCertificate != null)
                    ifsCertificate = ifsCertificate.trim();
                else
                    ifsCertificate = "";
                if (FSSC2200 != null)
                    FSSC2200 = FSSC2200.trim();
                else
                    FSSC2200 = "";
                if (hygienicDeclarationCertificate != null)
                    hygienicDeclarationCertificate = hygienicDeclarationCertificate.trim();
                else
                    hygienicDeclarationCertificate = "";
                if (brcCertificate != null)
                    brcCertificate = brcCertificate.trim();
                else
                    brcCertificate = "";
                if (isoCertificate != null)
                    isoCertificate = isoCertificate.trim();
                else
                    isoCertificate = "";
                if (brcgsCertificate != null)
                    brcgsCertificate = brcgsCertificate.trim();
                else
                    brcgsCertificate = "";
                if (biodynamicallyCertification != null)
                    biodynamicallyCertification = biodynamicallyCertification.trim();
                else
                    biodynamicallyCertification = "";
                if (fairTradeCertification != null)
                    fairTradeCertification = fairTradeCertification.trim();
                else
                    fairTradeCertification = "";
                if (halalCertification != null)
                    halalCertification = halalCertification.trim();
                else
                    halalCertification = "";
                if (kosherCertification != null)
                    kosherCertification = kosherCertification.trim();
                else
                    kosherCertification = "";
                if (organicCertification != null)
                    organicCertification = organicCertification.trim();
                else
                    organicCertification = "";
                if (gmoCertification != null)
                    gmoCertification = gmoCertification.trim();
                else
                    gmoCertification = "";

                // Only the slot's filename and display change here; nothing is fetched from the
                // FTP server while loading.
                frontLabelArtworkImage.setFilename(frontLabelArtwork);
                rearLabelArtworkImage.setFilename(rearLabelArtwork);
                neckLabelArtworkImage.setFilename(neckLabelArtwork);
                innerPackArtworkImage.setFilename(innerPackArtwork);
                outerCaseArtworkImage.setFilename(outerCaseArtwork);
                // The this. prefix is required from here on. These locals share names with the
                // slot fields, so without it the call would target a local String, which has no
                // setFilename, and would not compile.
                this.bottleImage.setFilename(bottleImage);
                this.bottleImage2.setFilename(bottleImage2);
                this.bottleBarcodeImage.setFilename(bottleBarcodeImage);
                this.innerPackImage.setFilename(innerPackImage);
                this.innerPackBarcodeImage.setFilename(innerPackBarcodeImage);
                this.outerCaseImage.setFilename(outerCaseImage);
                this.outerCaseImage2.setFilename(outerCaseImage2);
                this.outerCaseImage3.setFilename(outerCaseImage3);
                this.outerCaseBarcodeImage.setFilename(outerCaseBarcodeImage);
                this.allergenRiskAssessment.setFilename(allergenRiskAssessment);
                this.allergenTestResults.setFilename(allergenTestResults);
                this.ifsCertificate.setFilename(ifsCertificate);
                this.FSSC2200.setFilename(FSSC2200);
                this.hygienicDeclarationCertificate.setFilename(hygienicDeclarationCertificate);
                this.brcCertificate.setFilename(brcCertificate);
                this.isoCertificate.setFilename(isoCertificate);
                this.brcgsCertificate.setFilename(brcgsCertificate);
                this.biodynamicallyCertification.setFilename(biodynamicallyCertification);
                this.fairTradeCertification.setFilename(fairTradeCertification);
                this.halalCertification.setFilename(halalCertification);
                this.kosherCertification.setFilename(kosherCertification);
                this.organicCertification.setFilename(organicCertification);
                this.gmoCertification.setFilename(gmoCertification);
            }
            resultSet.close();
        }
        catch (SQLException ex) {
            // SQL errors are rethrown as plain Exceptions whose message has the form text [state]
            // Database error code:n, which is what the callers' dialogs end up showing.
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public void add() {
    }

    /**
     * Stores the product ID first, so both the insert-or-update choice and any later FTP path
     * refer to the same product. It then writes every slot's filename.
     */
    public void save(long productID)
    throws Exception {
        this.productID = productID;
        save();
    }

    /**
     * Builds one SQL literal per slot, checks whether the product already has a row, and then
     * either inserts a full row or overwrites all 28 columns. There is no partial update, so after
     * the call every column reflects the slots as they were when it ran.
     */
    private void save()
    throws Exception {
        // Starts as insert and switches to update only when the existence check finds a row.
        boolean insert                               = true;
        // A slot with a null or empty filename leaves its local null. Java string concatenation
        // turns a null reference into the text null, which the SQL below reads as a NULL column
        // value, not as a quoted string.
        String  frontLabelArtwork                    = null;
        String  rearLabelArtwork                     = null;
        String  neckLabelArtwork                     = null;
        String  innerPackArtwork                     = null;
        String  outerCaseArtwork                     = null;
        String  bottleImage                          = null;
        String  bottleImage2                         = null;
        String  bottleBarcodeImage                   = null;
        String  innerPackImage                       = null;
        String  innerPackBarcodeImage                = null;
        String  outerCaseImage                       = null;
        String  outerCaseImage2                      = null;
        String  outerCaseImage3                      = null;
        String  outerCaseBarcodeImage                = null;
        String  allergenRiskAssessment               = null;
        String  allergenTestResults                  = null;
        String  ifsCertificate                       = null;
        String  FSSC2200                             = null;
        String  hygienicDeclarationCertificate       = null;
        String  brcCertificate                       = null;
        String  isoCertificate                       = null;
        String  brcgsCertificate                     = null;
        String  biodynamicallyCertification          = null;
        String  fairTradeCertification               = null;
        String  halalCertification                   = null;
        String  kosherCertification                  = null;
        String  organicCertification                 = null;
        String  gmoCertification                     = null;
        String  saveStatement;
        String  select;
        ResultSet resultSet;

        // A non-empty filename is passed through StringManager.SQLStringFormat and wrapped in
        // single quotes, so only set slots become quoted string literals; empty ones stay as the
        // bare word null.
        if (frontLabelArtworkImage.getFilename() != null && !frontLabelArtworkImage.getFilename().equals(""))                         frontLabelArtwork = "'" + StringManager.SQLStringFormat(frontLabelArtworkImage.getFilename()) + "'";
        if (rearLabelArtworkImage.getFilename() != null && !rearLabelArtworkImage.getFilename().equals(""))                         rearLabelArtwork = "'" + StringManager.SQLStringFormat(rearLabelArtworkImage.getFilename()) + "'";
        if (neckLabelArtworkImage.getFilename() != null && !neckLabelArtworkImage.getFilename().equals(""))                         neckLabelArtwork = "'" + StringManager.SQLStringFormat(neckLabelArtworkImage.getFilename()) + "'";
        if (innerPackArtworkImage.getFilename() != null && !innerPackArtworkImage.getFilename().equals(""))                         innerPackArtwork = "'" + StringManager.SQLStringFormat(innerPackArtworkImage.getFilename()) + "'";
        if (outerCaseArtworkImage.getFilename() != null && !outerCaseArtworkImage.getFilename().equals(""))                         outerCaseArtwork = "'" + StringManager.SQLStringFormat(outerCaseArtworkImage.getFilename()) + "'";
        // this. selects the slot field; the unprefixed name on the left of the assignment is the
        // local literal being built.
        if (this.bottleImage.getFilename() != null && !this.bottleImage.getFilename().equals(""))                                             bottleImage = "'" + StringManager.SQLStringFormat(this.bottleImage.getFilename()) + "'";
        if (this.bottleImage2.getFilename() != null && !this.bottleImage2.getFilename().equals(""))                                           bottleImage2 = "'" + StringManager.SQLStringFormat(this.bottleImage2.getFilename()) + "'";
        if (this.bottleBarcodeImage.getFilename() != null && !this.bottleBarcodeImage.getFilename().equals(""))                               bottleBarcodeImage = "'" + StringManager.SQLStringFormat(this.bottleBarcodeImage.getFilename()) + "'";
        if (this.innerPackImage.getFilename() != null && !this.innerPackImage.getFilename().equals(""))                                       innerPackImage = "'" + StringManager.SQLStringFormat(this.innerPackImage.getFilename()) + "'";
        if (this.innerPackBarcodeImage.getFilename() != null && !this.innerPackBarcodeImage.getFilename().equals(""))                         innerPackBarcodeImage = "'" + StringManager.SQLStringFormat(this.innerPackBarcodeImage.getFilename()) + "'";
        if (this.outerCaseImage.getFilename() != null && !this.outerCaseImage.getFilename().equals(""))                                       outerCaseImage = "'" + StringManager.SQLStringFormat(this.outerCaseImage.getFilename()) + "'";
        if (this.outerCaseImage2.getFilename() != null && !this.outerCaseImage2.getFilename().equals(""))                                     outerCaseImage2 = "'" + StringManager.SQLStringFormat(this.outerCaseImage2.getFilename()) + "'";
        if (this.outerCaseImage3.getFilename() != null && !this.outerCaseImage3.getFilename().equals(""))                                     outerCaseImage3 = "'" + StringManager.SQLStringFormat(this.outerCaseImage3.getFilename()) + "'";
        if (this.outerCaseBarcodeImage.getFilename() != null && !this.outerCaseBarcodeImage.getFilename().equals(""))                         outerCaseBarcodeImage = "'" + StringManager.SQLStringFormat(this.outerCaseBarcodeImage.getFilename()) + "'";
        if (this.allergenRiskAssessment.getFilename() != null && !this.allergenRiskAssessment.getFilename().equals(""))                       allergenRiskAssessment = "'" + StringManager.SQLStringFormat(this.allergenRiskAssessment.getFilename()) + "'";
        if (this.allergenTestResults.getFilename() != null && !this.allergenTestResults.getFilename().equals(""))                             allergenTestResults = "'" + StringManager.SQLStringFormat(this.allergenTestResults.getFilename()) + "'";
        if (this.ifsCertificate.getFilename() != null && !this.ifsCertificate.getFilename().equals(""))                                       ifsCertificate = "'" + StringManager.SQLStringFormat(this.ifsCertificate.getFilename()) + "'";
        if (this.FSSC2200.getFilename() != null && !this.FSSC2200.getFilename().equals(""))                                                   FSSC2200 = "'" + StringManager.SQLStringFormat(this.FSSC2200.getFilename()) + "'";
        if (this.hygienicDeclarationCertificate.getFilename() != null && !this.hygienicDeclarationCertificate.getFilename().equals(""))       hygienicDeclarationCertificate = "'" + StringManager.SQLStringFormat(this.hygienicDeclarationCertificate.getFilename()) + "'";
        if (this.brcCertificate.getFilename() != null && !this.brcCertificate.getFilename().equals(""))                                       brcCertificate = "'" + StringManager.SQLStringFormat(this.brcCertificate.getFilename()) + "'";
        if (this.isoCertificate.getFilename() != null && !this.isoCertificate.getFilename().equals(""))                                       isoCertificate = "'" + StringManager.SQLStringFormat(this.isoCertificate.getFilename()) + "'";
        if (this.brcgsCertificate.getFilename() != null && !this.brcgsCertificate.getFilename().equals(""))                                   brcgsCertificate = "'" + StringManager.SQLStringFormat(this.brcgsCertificate.getFilename()) + "'";
        if (this.biodynamicallyCertification.getFilename() != null && !this.biodynamicallyCertification.getFilename().equals(""))             biodynamicallyCertification = "'" + StringManager.SQLStringFormat(this.biodynamicallyCertification.getFilename()) + "'";
        if (this.fairTradeCertification.getFilename() != null && !this.fairTradeCertification.getFilename().equals(""))                       fairTradeCertification = "'" + StringManager.SQLStringFormat(this.fairTradeCertification.getFilename()) + "'";
        if (this.halalCertification.getFilename() != null && !this.halalCertification.getFilename().equals(""))                               halalCertification = "'" + StringManager.SQLStringFormat(this.halalCertification.getFilename()) + "'";
        if (this.kosherCertification.getFilename() != null && !this.kosherCertification.getFilename().equals(""))                             kosherCertification = "'" + StringManager.SQLStringFormat(this.kosherCertification.getFilename()) + "'";
        if (this.organicCertification.getFilename() != null && !this.organicCertification.getFilename().equals(""))                           organicCertification = "'" + StringManager.SQLStringFormat(this.organicCertification.getFilename()) + "'";
        if (this.gmoCertification.getFilename() != null && !this.gmoCertification.getFilename().equals(""))                                   gmoCertification = "'" + StringManager.SQLStringFormat(this.gmoCertification.getFilename()) + "'";

        // Selecting a constant is enough to learn whether a row exists; the value itself is never
        // read.
        select = "select 0 from tblProductAttachments where ProductID = " + productID;
        try {
            resultSet = Params.db_statement.executeQuery(select);
            if (resultSet.next())
                insert = false;
            resultSet.close();
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }

        saveStatement = "";
        if (insert) {
            // The value list must line up one-for-one with the column list: ProductID first, then
            // the 28 attachment columns in declaration order. Each value is already a quoted
            // literal or null, so no quoting happens here.
            saveStatement = " insert into tblProductAttachments"
                          + "\t(ProductID,"
                          + "    FrontLabelArtwork,"
                          + "\t RearLabelArtwork,"
                          + "\t NeckLabelArtwork,"
                          + "\t InnerPackArtwork,"
                          + "\t OuterCaseArtwork,"
                          + "\t BottleImage,"
                          + "\t BottleImage2,"
                          + "\t BottleBarcodeImage,"
                          + "\t InnerPackImage,"
                          + "\t InnerPackBarcodeImage,"
                          + "\t OuterCaseImage,"
                          + "\t OuterCaseImage2,"
                          + "\t OuterCaseImage3,"
                          + "\t OuterCaseBarcodeImage,"
                          + "\t AllergenRiskAssessment,"
                          + "\t AllergenTestResults,"
                          + "    IFSCertificate,"
                          + "    FSSC2200,"
                          + "    HygienicDeclarationCertificate,"
                          + "    BRCCertificate,"
                          + "    ISOCertificate,"
                          + "    BRCGSCertificate,"
                          + "    BiodynamicallyCertification,"
                          + "    FairTradeCertification,"
                          + "    HalalCertification,"
                          + "    KosherCertification,"
                          + "    OrganicCertification,"
                          + "    GMOCertification)"
                          + " values ("+ productID
                          + "," + frontLabelArtwork
                          + "," + rearLabelArtwork
                          + "," + neckLabelArtwork
                          + "," + innerPackArtwork
                          + "," + outerCaseArtwork
                          + "," + bottleImage
                          + "," + bottleImage2
                          + "," + bottleBarcodeImage
                          + "," + innerPackImage
                          + "," + innerPackBarcodeImage
                          + "," + outerCaseImage
                          + "," + outerCaseImage2
                          + "," + outerCaseImage3
                          + "," + outerCaseBarcodeImage
                          + "," + allergenRiskAssessment
                          + "," + allergenTestResults
                          + "," + ifsCertificate
                          + "," + FSSC2200
                          + "," + hygienicDeclarationCertificate
                          + "," + brcCertificate
                          + "," + isoCertificate
                          + "," + brcgsCertificate
                          + "," + biodynamicallyCertification
                          + "," + fairTradeCertification
                          + "," + halalCertification
                          + "," + kosherCertification
                          + "," + organicCertification
                          + "," + gmoCertification
                          + ")";
        }
        else {
            // Overwrites every attachment column of the product's row, so a slot emptied since the
            // last save becomes NULL. ProductID is used only in the where clause and never
            // changes.
            saveStatement = " update tblProductAttachments set"
                          + "    FrontLabelArtwork = " + frontLabelArtwork + ","
                          + "\t     RearLabelArtwork = " + rearLabelArtwork + ","
                          + "\t     NeckLabelArtwork = " + neckLabelArtwork + ","
                          + "\t     InnerPackArtwork = " + innerPackArtwork + ","
                          + "\t     OuterCaseArtwork = " + outerCaseArtwork + ","
                          + "\t     BottleImage = " + bottleImage + ","
                          + "\t     BottleImage2 = " + bottleImage2 + ","
                          + "\t     BottleBarcodeImage = " + bottleBarcodeImage + ","
                          + "\t     InnerPackImage = " + innerPackImage + ","
                          + "\t     InnerPackBarcodeImage = " + innerPackBarcodeImage + ","
                          + "\t     OuterCaseImage = " + outerCaseImage + ","
                          + "\t     OuterCaseImage2 = " + outerCaseImage2 + ","
                          + "\t     OuterCaseImage3 = " + outerCaseImage3 + ","
                          + "\t     OuterCaseBarcodeImage = " + outerCaseBarcodeImage + ","
                          + "\t     AllergenRiskAssessment = " + allergenRiskAssessment + ","
                          + "\t     AllergenTestResults = " + allergenTestResults + ","
                          + "        IFSCertificate = " + ifsCertificate + ","
                          + "        FSSC2200 = " + FSSC2200 + ","
                          + "        HygienicDeclarationCertificate = " + hygienicDeclarationCertificate + ","
                          + "        BRCCertificate = " + brcCertificate + ","
                          + "        ISOCertificate = " + isoCertificate + ","
                          + "        BRCGSCertificate = " + brcgsCertificate + ","
                          + "        BiodynamicallyCertification = " + biodynamicallyCertification + ","
                          + "        FairTradeCertification = " + fairTradeCertification + ","
                          + "        HalalCertification = " + halalCertification + ","
                          + "        KosherCertification = " + kosherCertification + ","
                          + "        OrganicCertification = " + organicCertification + ","
                          + "        GMOCertification = " + gmoCertification
                          + " where  ProductID = " + productID;
        }
        try {
            // Runs the insert or update on the shared statement. No commit is issued here, so
            // whether the change persists at once depends on the connection's auto-commit setting.
            Params.db_statement.executeUpdate(saveStatement);
        }
        catch (SQLException ex) {
            throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]" + " Database error code:" + ex.getErrorCode());
        }
        catch (Exception ex) {
            throw ex;
        }
    }

    public void delete()
    throws Exception {
    }

    /**
     * Reports whether any slot's filename differs from the stored row for productID, reading the
     * row again instead of relying on what find loaded. When no row exists every stored value
     * stays empty, so only slots that hold a filename, or that were never set, count as changes.
     * Any exception while reading yields false.
     */
    public boolean modified() {
        // Starts false and is set by any differing slot. It is never reset, so a single difference
        // is enough.
        boolean modifiedFlag = false;
        // Locals default to empty strings, so a missing row compares as having no attachments at
        // all.
        String frontLabelArtwork = "";
        String rearLabelArtwork = "";
        String neckLabelArtwork = "";
        String innerPackArtwork = "";
        String outerCaseArtwork = "";
        String bottleImage = "";
        String bottleImage2 = "";
        String bottleBarcodeImage = "";
        String innerPackImage = "";
        String innerPackBarcodeImage = "";
        String outerCaseImage = "";
        String outerCaseImage2 = "";
        String outerCaseImage3 = "";
        String outerCaseBarcodeImage = "";
        String allergenRiskAssessment = "";
        String allergenTestResults = "";
        String ifsCertificate = "";
        String FSSC2200 = "";
        String hygienicDeclarationCertificate = "";
        String brcCertificate = "";
        String isoCertificate = "";
        String brcgsCertificate = "";
        String biodynamicallyCertification = "";
        String fairTradeCertification = "";
        String halalCertification = "";
        String kosherCertification = "";
        String organicCertification = "";
        String gmoCertification = "";
        // Same column list and order as find, so the same getString positions apply.
        String query = " select FrontLabelArtwork,"
                     + "        RearLabelArtwork,"
                     + "        NeckLabelArtwork,"
                     + "        InnerPackArtwork,"
                     + "        OuterCaseArtwork,"
                     + "        BottleImage,"
                     + "        BottleImage2,"
                     + "        BottleBarcodeImage,"
                     + "        InnerPackImage,"
                     + "        InnerPackBarcodeImage,"
                     + "        OuterCaseImage,"
                     + "        OuterCaseImage2,"
                     + "        OuterCaseImage3,"
                     + "        OuterCaseBarcodeImage,"
                     + "        AllergenRiskAssessment,"
                     + "        AllergenTestResults,"
                     + "        IFSCertificate,"
                     + "        FSSC2200,"
                     + "        HygienicDeclarationCertificate,"
                     + "        BRCCertificate,"
                     + "        ISOCertificate,"
                     + "        BRCGSCertificate,"
                     + "        BiodynamicallyCertification,"
                     + "        FairTradeCertification,"
                     + "        HalalCertification,"
                     + "        KosherCertification,"
                     + "        OrganicCertification,"
                     + "        GMOCertification"
                     + " from   tblProductAttachments"
                     + " where  ProductID = " + productID;
        try {
            ResultSet resultSet = Params.db_statement.executeQuery(query);
            // This is an if, not a while: only the first matching row is compared, whereas find
            // applies every row and keeps the last.
            if(resultSet.next()) {
                frontLabelArtwork = resultSet.getString(1);
                rearLabelArtwork = resultSet.getString(2);
                neckLabelArtwork = resultSet.getString(3);
                innerPackArtwork = resultSet.getString(4);
                outerCaseArtwork = resultSet.getString(5);
                bottleImage = resultSet.getString(6);
                bottleImage2 = resultSet.getString(7);
                bottleBarcodeImage = resultSet.getString(8);
                innerPackImage = resultSet.getString(9);
                innerPackBarcodeImage = resultSet.getString(10);
                outerCaseImage = resultSet.getString(11);
                outerCaseImage2 = resultSet.getString(12);
                outerCaseImage3 = resultSet.getString(13);
                outerCaseBarcodeImage = resultSet.getString(14);
                allergenRiskAssessment = resultSet.getString(15);
                allergenTestResults = resultSet.getString(16);
                ifsCertificate = resultSet.getString(17);
                FSSC2200 = resultSet.getString(18);
                hygienicDeclarationCertificate = resultSet.getString(19);
                brcCertificate = resultSet.getString(20);
                isoCertificate = resultSet.getString(21);
                brcgsCertificate = resultSet.getString(22);
                biodynamicallyCertification = resultSet.getString(23);
                fairTradeCertification = resultSet.getString(24);
                halalCertification = resultSet.getString(25);
                kosherCertification = resultSet.getString(26);
                organicCertification = resultSet.getString(27);
                gmoCertification = resultSet.getString(28);
                // Trimmed with the same null-to-empty rule as find, so a value loaded by find and
                // left untouched compares equal here. For example, a stored "rear.png  " loads as
                // "rear.png" and matches the slot.
                if (frontLabelArtwork != null)
                    frontLabelArtwork = frontLabelArtwork.trim();
                else
                    frontLabelArtwork = "";
                if (rearLabelArtwork != null)
                    rearLabelArtwork = rearLabelArtwork.trim();
                else
                    rearLabelArtwork = "";
                if (neckLabelArtwork != null)
                    neckLabelArtwork = neckLabelArtwork.trim();
                else
                    neckLabelArtwork = "";
                if (innerPackArtwork != null)
                    innerPackArtwork = innerPackArtwork.trim();
                else
                    innerPackArtwork = "";
                if (outerCaseArtwork != null)
                    outerCaseArtwork = outerCaseArtwork.trim();
                else
                    outerCaseArtwork = "";
                if (bottleImage != null)
                    bottleImage = bottleImage.trim();
                else
                    bottleImage = "";
                if (bottleImage2 != null)
                    bottleImage2 = bottleImage2.trim();
                else
                    bottleImage2 = "";
                if (bottleBarcodeImage != null)
                    bottleBarcodeImage = bottleBarcodeImage.trim();
                else
                    bottleBarcodeImage = "";
                if (innerPackImage != null)
                    innerPackImage = innerPackImage.trim();
                else
                    innerPackImage = "";
                if (innerPackBarcodeImage != null)
                    innerPackBarcodeImage = innerPackBarcodeImage.trim();
                else
                    innerPackBarcodeImage = "";
                if (outerCaseImage != null)
                    outerCaseImage = outerCaseImage.trim();
                else
                    outerCaseImage = "";
                if (outerCaseImage2 != null)
                    outerCaseImage2 = outerCaseImage2.trim();
                else
                    outerCaseImage2 = "";
                if (outerCaseImage3 != null)
                    outerCaseImage3 = outerCaseImage3.trim();
                else
                    outerCaseImage3 = "";
                if (outerCaseBarcodeImage != null)
                    outerCaseBarcodeImage = outerCaseBarcodeImage.trim();
                else
                    outerCaseBarcodeImage = "";
                if (allergenRiskAssessment != null)
                    allergenRiskAssessment = allergenRiskAssessment.trim();
                else
                    allergenRiskAssessment = "";
                if (allergenTestResults != null)
                    allergenTestResults = allergenTestResults.trim();
                else
                    allergenTestResults = "";
                if (ifsCertificate != null)
                    ifsCertificate = ifsCertificate.trim();
                else
                    ifsCertificate = "";
                if (FSSC2200 != null)
                    FSSC2200 = FSSC2200.trim();
                else
                    FSSC2200 = "";
                if (hygienicDeclarationCertificate != null)
                    hygienicDeclarationCertificate = hygienicDeclarationCertificate.trim();
                else
                    hygienicDeclarationCertificate = "";
                if (brcCertificate != null)
                    brcCertificate = brcCertificate.trim();
                else
                    brcCertificate = "";
                if (isoCertificate != null)
                    isoCertificate = isoCertificate.trim();
                else
                    isoCertificate = "";
                if (brcgsCertificate != null)
                    brcgsCertificate = brcgsCertificate.trim();
                else
                    brcgsCertificate = "";
                if (biodynamicallyCertification != null)
                    biodynamicallyCertification = biodynamicallyCertification.trim();
                else
                    biodynamicallyCertification = "";
                if (fairTradeCertification != null)
                    fairTradeCertification = fairTradeCertification.trim();
                else
                    fairTradeCertification = "";
                if (halalCertification != null)
                    halalCertification = halalCertification.trim();
                else
                    halalCertification = "";
                if (kosherCertification != null)
                    kosherCertification = kosherCertification.trim();
                else
                    kosherCertification = "";
                if (organicCertification != null)
                    organicCertification = organicCertification.trim();
                else
                    organicCertification = "";
                if (gmoCertification != null)
                    gmoCertification = gmoCertification.trim();
                else
                    gmoCertification = "";
            }
            resultSet.close();
        }
        catch (Exception ex) {
            // Returns before any comparison, so a failed query is reported the same way as an
            // unchanged panel.
            return false;
        }
        // equals is called on the stored value, which is never null here, with the slot's
        // filename, which may be. A slot never given a filename, and so still null, therefore
        // counts as modified. Every check runs even after one has matched.
        if (!frontLabelArtwork.equals(frontLabelArtworkImage.getFilename())) modifiedFlag = true;
        if (!rearLabelArtwork.equals(rearLabelArtworkImage.getFilename())) modifiedFlag = true;
        if (!neckLabelArtwork.equals(neckLabelArtworkImage.getFilename())) modifiedFlag = true;
        if (!innerPackArtwork.equals(innerPackArtworkImage.getFilename())) modifiedFlag = true;
        if (!outerCaseArtwork.equals(outerCaseArtworkImage.getFilename())) modifiedFlag = true;
        if (!bottleImage.equals(this.bottleImage.getFilename())) modifiedFlag = true;
        if (!bottleImage2.equals(this.bottleImage2.getFilename())) modifiedFlag = true;
        if (!bottleBarcodeImage.equals(this.bottleBarcodeImage.getFilename())) modifiedFlag = true;
        if (!innerPackImage.equals(this.innerPackImage.getFilename())) modifiedFlag = true;
        if (!innerPackBarcodeImage.equals(this.innerPackBarcodeImage.getFilename())) modifiedFlag = true;
        if (!outerCaseImage.equals(this.outerCaseImage.getFilename())) modifiedFlag = true;
        if (!outerCaseImage2.equals(this.outerCaseImage2.getFilename())) modifiedFlag = true;
        if (!outerCaseImage3.equals(this.outerCaseImage3.getFilename())) modifiedFlag = true;
        if (!outerCaseBarcodeImage.equals(this.outerCaseBarcodeImage.getFilename())) modifiedFlag = true;
        if (!allergenRiskAssessment.equals(this.allergenRiskAssessment.getFilename())) modifiedFlag = true;
        if (!allergenTestResults.equals(this.allergenTestResults.getFilename())) modifiedFlag = true;
        if (!ifsCertificate.equals(this.ifsCertificate.getFilename())) modifiedFlag = true;
        if (!FSSC2200.equals(this.FSSC2200.getFilename())) modifiedFlag = true;
        if (!hygienicDeclarationCertificate.equals(this.hygienicDeclarationCertificate.getFilename())) modifiedFlag = true;
        if (!brcCertificate.equals(this.brcCertificate.getFilename())) modifiedFlag = true;
        if (!isoCertificate.equals(this.isoCertificate.getFilename())) modifiedFlag = true;
        if (!brcgsCertificate.equals(this.brcgsCertificate.getFilename())) modifiedFlag = true;
        if (!biodynamicallyCertification.equals(this.biodynamicallyCertification.getFilename())) modifiedFlag = true;
        if (!fairTradeCertification.equals(this.fairTradeCertification.getFilename())) modifiedFlag = true;
        if (!halalCertification.equals(this.halalCertification.getFilename())) modifiedFlag = true;
        if (!kosherCertification.equals(this.kosherCertification.getFilename())) modifiedFlag = true;
        if (!organicCertification.equals(this.organicCertification.getFilename())) modifiedFlag = true;
        if (!gmoCertification.equals(this.gmoCertification.getFilename())) modifiedFlag = true;
        return modifiedFlag;
    }

    /**
     * Calls the parent's public no-argument actionSave through reflection, so this panel depends
     * only on that method name and not on the parent's class. getMethod and invoke treat the null
     * arrays as an empty parameter list and an empty argument list.
     */
    private void actionSave()
    throws Exception {
        try {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;

            // getMethod finds only public methods, including inherited ones. A non-public or
            // differently spelled actionSave on the parent raises NoSuchMethodException, which
            // reaches the button handler and its error dialog.
            Method actionSaveMethod = parent.getClass().getMethod("actionSave", parameterTypes);
            actionSaveMethod.invoke(parent, arguments);
        }
        catch(NoSuchMethodException ex) {
            throw ex;
        }
        catch(IllegalAccessException ex) {
            throw ex;
        }
        catch(InvocationTargetException ex) {
            // An exception thrown inside the parent's method arrives wrapped in
            // InvocationTargetException. Rethrowing its cause lets the error dialog show the
            // parent's own message rather than the reflection wrapper's.
            throw (Exception)ex.getCause();
        }
    }

    /**
     * Lets the user pick one local file and copies it into the product's FTP directory, creating
     * that directory on first use. Returns only the file's bare name, which the slot stores and
     * later uses for delete and download. If the chooser is cancelled or closed, it returns an
     * empty string and uploads nothing.
     */
    private String uploadAttachmentFile()
    throws Exception {
        String attachmentFilename = "";

        // The chooser allows one file at a time with directories not selectable. It opens in the
        // process's working directory on every call and does not remember the last folder used.
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("Choose A File");
        fc.setApproveButtonMnemonic('O');
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);
        fc.setCurrentDirectory(new File(System.getProperty("user.dir")));

        if (fc.showDialog(parentFrame, "Ok") == JFileChooser.APPROVE_OPTION) {
            File attachmentFile = fc.getSelectedFile();
            // Only the name is kept, not the local path, because the remote copy is addressed by
            // name inside the product directory. Choosing a local file named spec.pdf from any
            // folder stores spec.pdf.
            attachmentFilename = attachmentFile.getName();

            try {
                // The wait cursor is shown on this panel during the transfer and restored on both
                // the success and the failure path.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, ftpPort);
                // Changes to the root directory first, then checks for and creates the product
                // subdirectory relative to it, and only then changes into it, so the upload lands
                // in root/productID.
                ftp.setDir(ftpRootDir);
                // ""+productID converts the long to its decimal text, so product 42 becomes the
                // subdirectory 42.
                if (!ftp.dirExists("" + productID)) ftp.createDirectory("" + productID);
                ftp.setDir("" + productID);
                ftp.upload(attachmentFile);
                ftp.disconnect();
                setCursor(Cursor.getDefaultCursor());
            } catch(Exception ex) {
                setCursor(Cursor.getDefaultCursor());
                // The exception is rethrown after the cursor is restored. The slot's getFile then
                // never reaches its filename update, and the previous attachment stays in the
                // slot.
                throw ex;
            }
        }

        return attachmentFilename;
    }

    /**
     * Removes the named file from the product's FTP directory only if it is present. A missing
     * file is not an error, so the slot can still be cleared when the remote copy is already gone.
     * The path is built from productID at call time, so it targets whichever product was set last.
     */
    private void deleteAttachmentFile(String filename)
    throws Exception {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, ftpPort);
            // Unlike the upload path, this joins root and product with a slash in a single setDir
            // call and does not create the directory.
            ftp.setDir(ftpRootDir + "/" + productID);
            if (ftp.fileExists(filename)) ftp.deleteFile(filename);
            ftp.disconnect();
            setCursor(Cursor.getDefaultCursor());
        } catch(Exception ex) {
            setCursor(Cursor.getDefaultCursor());
            throw ex;
        }
    }

    /**
     * Copies the named file from the product's FTP directory into the given local directory, with
     * the wait cursor shown meanwhile. If the remote file is absent, nothing is copied and no
     * error is raised.
     */
    private void downloadAttachmentFile(String filename, String directory)
    throws Exception {
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, ftpPort);
            ftp.setDir(ftpRootDir + "/" + productID);
            if (ftp.fileExists(filename)) ftp.download(filename, directory);
            ftp.disconnect();
            setCursor(Cursor.getDefaultCursor());
        } catch(Exception ex) {
            setCursor(Cursor.getDefaultCursor());
            throw ex;
        }
    }

    /**
     * Downloads every slot's attachment into the temp directory and returns one entry per slot in
     * declaration order, always 28 elements. An empty slot contributes null, so callers must skip
     * nulls. Each download opens its own FTP connection, and the first exception aborts the whole
     * call.
     */
    public Vector<File> getFiles()
    throws Exception {
        Vector<File> files = new Vector<File>();

        files.addElement(frontLabelArtworkImage.downloadFile());
        files.addElement(rearLabelArtworkImage.downloadFile());
        files.addElement(neckLabelArtworkImage.downloadFile());
        files.addElement(innerPackArtworkImage.downloadFile());
        files.addElement(outerCaseArtworkImage.downloadFile());
        files.addElement(bottleImage.downloadFile());
        files.addElement(bottleImage2.downloadFile());
        files.addElement(bottleBarcodeImage.downloadFile());
        files.addElement(innerPackImage.downloadFile());
        files.addElement(innerPackBarcodeImage.downloadFile());
        files.addElement(outerCaseImage.downloadFile());
        files.addElement(outerCaseImage2.downloadFile());
        files.addElement(outerCaseImage3.downloadFile());
        files.addElement(outerCaseBarcodeImage.downloadFile());
        files.addElement(allergenRiskAssessment.downloadFile());
        files.addElement(allergenTestResults.downloadFile());
        files.addElement(ifsCertificate.downloadFile());
        files.addElement(FSSC2200.downloadFile());
        files.addElement(hygienicDeclarationCertificate.downloadFile());
        files.addElement(brcCertificate.downloadFile());
        files.addElement(isoCertificate.downloadFile());
        files.addElement(brcgsCertificate.downloadFile());
        files.addElement(biodynamicallyCertification.downloadFile());
        files.addElement(fairTradeCertification.downloadFile());
        files.addElement(halalCertification.downloadFile());
        files.addElement(kosherCertification.downloadFile());
        files.addElement(organicCertification.downloadFile());
        files.addElement(gmoCertification.downloadFile());
        return files;
    }

    /**
     * Static variant for callers that have only a product ID. It uses the same directory rule and
     * existence check as the instance method, but the ID comes from the argument and no cursor
     * changes, since no panel instance is involved.
     */
    public static void downloadAttachmentFile(long productID, String filename, String directory)
    throws Exception {
        try {
            FTP ftp = new FTP(ftpHostname, ftpUsername, ftpPassword, ftpPort);
            ftp.setDir(ftpRootDir + "/" + productID);
            if (ftp.fileExists(filename))
            	ftp.download(filename, directory);
            ftp.disconnect();
        } catch(Exception ex) {
            throw ex;
        }
    }

    /**
     * One attachment slot: a titled panel with add, delete and view buttons above an icon for the
     * file type. It holds only the filename; every FTP action goes through the enclosing panel's
     * helpers, which use that panel's productID at the moment of the call.
     */
    class ProductAttachment
    extends JPanel {

        private String     title;
        /**
         * Bare name of the remote file. It is null until first set and empty when the slot has no
         * attachment; displayImage, viewFile and downloadFile treat null and empty alike as no
         * attachment.
         */
        private String     filename;
        /**
         * Holder in the slot's centre area containing the label whose icon shows the file type.
         */
        private JPanel     fileImage;
        private JLabel     fileImageLabel;
        private JButton    addButton;
        private JButton    deleteButton;
        private JButton    viewButton;
        /**
         * Edit and delete permissions last given through setEnabled. Both start true, so until
         * setEnabled runs, a slot with a file offers delete.
         */
        private boolean    updateable    = true;
        private boolean    deleteRecords = true;

        /**
         * The title is used only for the titled border.
         */
        ProductAttachment(String title) {
            this.title = title;
            setupPanel();
        }

        private void setupPanel() {
            // The small buttons are fixed at 22 by 22 pixels and use shared icons from Images.
            addButton = new JButton(Images.addIcon);
            addButton.setMaximumSize(new Dimension(22,22));
            addButton.setPreferredSize(new Dimension(22,22));
            addButton.setToolTipText("Add/change attachment");
            // Add runs the parent's save, then the upload, then the parent's save again. If any
            // step throws, the later steps are skipped and the message appears in an error dialog
            // over parentFrame.
            addButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ev) {
                try {actionSave();getFile();actionSave();} catch(Exception ex) {JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}}});

            deleteButton = new JButton(Images.deleteIcon);
            deleteButton.setMaximumSize(new Dimension(22,22));
            deleteButton.setPreferredSize(new Dimension(22,22));
            deleteButton.setToolTipText("Delete attachment");
            // Delete follows the same save, act, save order. The remote file is removed before the
            // filename is cleared, so a failed FTP delete leaves the slot unchanged.
            deleteButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ev) {
                try {actionSave();deleteFile();actionSave();} catch(Exception ex) {JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}}});

            viewButton = new JButton("View");
            viewButton.setMaximumSize(new Dimension(60,22));
            viewButton.setPreferredSize(new Dimension(60,22));
            viewButton.setToolTipText("View attachment");
            // View saves through the parent beforehand but not afterwards, because viewing does
            // not change the filename.
            viewButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent ev) {
                try {actionSave();viewFile();} catch(Exception ex) {JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);}}});
            // View starts disabled; only displayImage switches it on, once a filename is present.
            viewButton.setEnabled(false);

            fileImage      = new JPanel();
            fileImageLabel = new JLabel();
            fileImage.add(fileImageLabel);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 3,0));
            buttonPanel.add(addButton);
            buttonPanel.add(deleteButton);
            buttonPanel.add(new JLabel("  "));
            buttonPanel.add(viewButton);
            buttonPanel.setBorder(new EmptyBorder(0,0,5,0));

            // Buttons go in the north area and the icon holder in the centre; the border drawn
            // around both carries the slot's title.
            setLayout(new BorderLayout(0,0));
            add(buttonPanel,"North");
            add(fileImage,"Center");
            setBorder(new CompoundBorder(new TitledBorder(title), new EmptyBorder(5,5,5,5)));
        }

        /**
         * Takes the name exactly as given, without trimming, and refreshes the icon and buttons.
         * It never contacts the FTP server, so the name is not checked against what is stored
         * there.
         */
        public void setFilename(String filename)
        throws Exception {
            this.filename = filename;
            displayImage();
        }

        /**
         * May return null for a slot that was never set. save treats null like empty, while
         * modified counts it as a change.
         */
        public String getFilename()
        {return filename;}

        /**
         * Uploads a chosen file and, on success, records its bare name in place of the previous
         * one. This method does not delete the earlier remote file.
         */
        public void getFile()
        throws Exception {
            String uploadedFilename = uploadAttachmentFile();
            // a cancelled file chooser returns "" and keeps the current attachment
            if (!uploadedFilename.equals(""))
                filename = uploadedFilename;
            // Runs even after a cancel, so the icon and buttons always match the current filename.
            displayImage();
        }

        /**
         * Removes the remote file for the current filename from the product's directory, then
         * empties the slot.
         */
        public void deleteFile()
        throws Exception {
            deleteAttachmentFile(filename);
            // Cleared only after the remote delete has returned; displayImage then disables view
            // and delete for the now empty slot.
            filename = "";
            displayImage();
        }

        /**
         * Overloads JPanel's one-argument setEnabled and touches only the add and delete buttons.
         * Delete turns on only when both flags are true. Unlike displayImage it does not check
         * whether a filename is set; displayImage applies that check the next time it runs.
         */
        public void setEnabled(boolean updateable, boolean deleteRecords) {
            this.updateable    = updateable;
            this.deleteRecords = deleteRecords;
            addButton.setEnabled(updateable);
            if (deleteRecords)
                deleteButton.setEnabled(updateable);
            else
                deleteButton.setEnabled(false);
        }

        /**
         * Shows the icon for the file's extension and sets view and delete to match. With a
         * filename, view is on and delete follows the stored flags; without one, the icon is
         * cleared and both are off. Add is never touched here, so it follows only setEnabled.
         */
        private void displayImage()
        throws Exception {
            if (filename != null && !filename.equals("")) {
                String extension = getFileExtension();

                // Extensions are compared ignoring case, so report.PDF gets the pdf icon. Only
                // doc, pdf, xls, xlsx, jpg, gif, png and bmp have their own icons; anything else,
                // including docx, jpeg or no extension, gets the unknown icon.
                if (extension.equalsIgnoreCase("doc"))
                    fileImageLabel.setIcon(Images.docFileIcon);
                else
                if (extension.equalsIgnoreCase("pdf"))
                    fileImageLabel.setIcon(Images.pdfFileIcon);
                else
                if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx"))
                    fileImageLabel.setIcon(Images.xlsFileIcon);
                else
                if (extension.equalsIgnoreCase("jpg"))
                    fileImageLabel.setIcon(Images.jpgFileIcon);
                else
                if (extension.equalsIgnoreCase("gif"))
                    fileImageLabel.setIcon(Images.gifFileIcon);
                else
                if (extension.equalsIgnoreCase("png"))
                    fileImageLabel.setIcon(Images.pngFileIcon);
                else
                if (extension.equalsIgnoreCase("bmp"))
                    fileImageLabel.setIcon(Images.bmpFileIcon);
                else
                    fileImageLabel.setIcon(Images.unknownFileIcon);

                // View is enabled regardless of updateable, so a read-only panel still lets users
                // open attachments.
                viewButton.setEnabled(true);
                if (deleteRecords)
                    deleteButton.setEnabled(updateable);
                else
                    deleteButton.setEnabled(false);
            }
            else {
                // A null icon leaves the label blank, while the slot's border and buttons stay
                // visible.
                fileImageLabel.setIcon(null);
                viewButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
        }

        /**
         * Returns the text after the last dot, or an empty string when there is none. A dot at
         * index 0 does not count, so .pdf has no extension; archive.tar.gz yields gz, and a name
         * ending in a dot yields an empty string.
         */
        private String getFileExtension() {
            String extension = "";
            if (filename != null && !filename.equals("")) {
                int i = filename.lastIndexOf('.');
                if (i > 0)
                    extension = filename.substring(i + 1);
            }
            return extension;
         }

        /**
         * Downloads the attachment into the system temp directory under its own name and opens it
         * with the desktop's default application. If the server lacks the file, nothing is
         * downloaded, and Desktop.open then throws for the missing local file unless an older copy
         * with that name is already there.
         */
        private void viewFile()
        throws Exception {
            if (filename != null && !filename.equals("")) {
            	// createTempFile really creates an empty file on disk; only its parent directory
            	// is used, to learn where the temp directory is.
            	File tmp = File.createTempFile("tmp", ".tmp");
            	String tmpDirectory = tmp.getParent();

                File downloadFile = new File(tmpDirectory, filename);
                // Uses the instance download, so the wait cursor shows on the enclosing panel
                // while the file transfers.
                downloadAttachmentFile(filename, tmpDirectory);
        	    Desktop.getDesktop().open(downloadFile);
        	}
        }

        /**
         * Same temp-directory download as viewFile, but returns the local File instead of opening
         * it, or null for an empty slot. The path is built before the download, so it is returned
         * even when the server had no such file and nothing was written.
         */
        public File downloadFile()
        throws Exception {
            File downloadFile = null;
            if (filename != null && !filename.equals("")) {
            	File tmp = File.createTempFile("tmp", ".tmp");
            	String tmpDirectory = tmp.getParent();
                downloadFile = new File(tmpDirectory, filename);
                downloadAttachmentFile(filename, tmpDirectory);
        	}
            return downloadFile;
        }
    }
}
