/*
 * Loads the program's pictures from the classpath and publishes them through public static fields,
 * so any screen can read a ready Image or ImageIcon without opening files itself. The single
 * method, loadImages, fills the fields in three passes: each Image from a named resource, then two
 * scaled-down copies, then the ImageIcon wrappers built from those Images. The splash and title
 * pictures are chosen by Params.location, so that value must be set before the call. Every field
 * is null until loadImages has run, so it must run before any component that reads these fields is
 * built.
 */
package com.welrira.hsl;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Every member is static, so the class works as one store shared by the whole program. Readers
 * reach a picture as Images.closeIcon and similar. Each field holds whatever the latest loadImages
 * call assigned, or null before the first call.
 */
public class Images {

    /**
     * Raw Image fields, filled by the first pass of loadImages. They are public and not final, so
     * any code may reassign them. Reassigning one does not change an ImageIcon already built from
     * the old Image. The splash picture is one of only two Images, with iconImage, that get no
     * ImageIcon. This method therefore never waits for its pixels, and code that paints it must
     * cope with an image that may still be loading, for example through an ImageObserver.
     */
    public static Image splashImage;
    /**
     * Holds title.jpg or title_ire.jpg, picked by Params.location at load time. titleIcon wraps
     * whichever one was chosen, so the field and the icon always show the same picture.
     */
    public static Image titleImage;
    public static Image companyLogoImage;
    /**
     * Filled on every run whatever Params.location holds, so both company logos are available
     * together.
     */
    public static Image companyLogoIreImage;
    public static Image applicationLogoImage;
    /**
     * Read from applicationIcon.jpg and kept without an ImageIcon of its own. In this class it is
     * used only as the source that smallAboutImage is scaled from.
     */
    public static Image iconImage;
    public static Image helpAboutImage;
    /**
     * A 15 by 15 smooth-scaled copy of iconImage, not a separate resource. Its pixels come from
     * iconImage's data, so it shows nothing if applicationIcon.jpg is missing.
     */
    public static Image smallAboutImage;
    public static Image setupTitleImage;
    public static Image closeImage;
    public static Image clearImage;
    public static Image clearFilterImage;
    public static Image findImage;
    /**
     * A 12 by 12 copy of findImage rather than a file of its own. Both sides are fixed, so a
     * picture that is not square is stretched rather than kept in proportion.
     */
    public static Image smallFindImage;
    public static Image saveImage;
    public static Image printImage;
    public static Image previewImage;
    public static Image addImage;
    public static Image deleteImage;
    /**
     * Loaded from contents.gif and wrapped twice in the icon pass, as contentsIcon and
     * helpContentsIcon. The two icons are separate objects that draw the same picture.
     */
    public static Image helpContentsImage;
    public static Image screenHelpImage;
    public static Image excelImage;
    public static Image csvImage;
    public static Image backImage;
    public static Image forwardImage;
    public static Image okayImage;
    public static Image cancelImage;
    /**
     * Read from menu.gif, not from a file named after the field. When renaming resources, follow
     * the paths in loadImages, not the field names.
     */
    public static Image tabImage;
    public static Image moreImage;
    public static Image selectImage;
    public static Image modifyImage;
    public static Image wordLogoImage;
    public static Image emailImage; 
    public static Image faxImage; 
    public static Image openImage; 
    public static Image notesImage; 
    public static Image webImage; 
    public static Image openHelpTopicsImage; 
    public static Image closedHelpTopicsImage; 
    public static Image helpTopicImage; 
    public static Image licenseImage;
    public static Image blankImage;
    public static Image searchImage;
    public static Image upImage;
    public static Image downImage;
    public static Image firstImage;
    public static Image lastImage;
    public static Image previousImage;
    public static Image nextImage;
    public static Image goImage;
    public static Image chartImage;
    public static Image viewFullScreenImage;
    public static Image databaseImage;
    public static Image boldImage;
    public static Image italicImage;
    public static Image underlineImage;
    public static Image subscriptImage;
    public static Image superscriptImage;
    /**
     * The two "on" lights and the "off" light are three independent files. Nothing here builds one
     * from another, so changing a status display means pointing a component at a different icon.
     */
    public static Image onLightGreenImage;
    public static Image onLightRedImage;
    public static Image offLightImage;
    public static Image cutImage;
    public static Image copyImage;
    public static Image pasteImage;
    /**
     * The menu pictures from fileMenuImage through helpMenuImage are PNG resources, while most of
     * the toolbar pictures above are GIF.
     */
    public static Image fileMenuImage;
    public static Image editMenuImage;
    public static Image viewMenuImage;
    public static Image setupMenuImage;
    public static Image budgetMenuImage;
    public static Image suppliersMenuImage;
    public static Image transportMenuImage;
    public static Image warehouseMenuImage;
    public static Image customersMenuImage;
    public static Image posMenuImage;
    public static Image reportsMenuImage;
    public static Image tasksMenuImage;
    public static Image helpMenuImage;
    public static Image mapImage;
    public static Image checkedImage;
    public static Image uncheckedImage;
    public static Image folderOpenImage;
    public static Image folderClosedImage;
    public static Image emailReplyImage;
    public static Image emailReplyAllImage;
    public static Image emailForwardImage;
    public static Image infoImage;
    public static Image calendarImage;
    public static Image addProductWizardImage;
    public static Image addCustomerWizardImage;
    public static Image addBrandStockedWizardImage;
    public static Image undoImage;
    public static Image raiseOrderImage;
    /**
     * One picture per document type, plus unknownFileImage for anything else. Nothing in this
     * class maps a file name or extension to one of them.
     */
    public static Image docFileImage;
    public static Image xlsFileImage;
    public static Image pdfFileImage;
    public static Image jpgFileImage;
    public static Image gifFileImage;
    public static Image pngFileImage;
    public static Image bmpFileImage;
    public static Image unknownFileImage;
    /**
     * Comes from pdf.jpg, a different resource from PDFFile.jpg behind pdfFileImage, so the two
     * fields can hold different pictures.
     */
    public static Image pdfImage;
  
    /**
     * Swing-ready wrappers, assigned only in the last pass of loadImages after their Images exist.
     * There is no icon here for splashImage or iconImage.
     */
    public static ImageIcon titleIcon;
    public static ImageIcon companyLogoIcon;
    public static ImageIcon companyLogoIreIcon;
    public static ImageIcon applicationLogoIcon;
    public static ImageIcon helpAboutIcon;
    /**
     * Wraps the scaled copy of applicationIcon.jpg, so once loaded it reports 15 by 15. It is the
     * only icon derived from iconImage.
     */
    public static ImageIcon smallAboutIcon;
    public static ImageIcon setupTitleIcon;
    /**
     * Has no Image field of the same name. It wraps helpContentsImage, the same Image that
     * helpContentsIcon wraps.
     */
    public static ImageIcon contentsIcon;
    public static ImageIcon closeIcon;
    public static ImageIcon backIcon;
    public static ImageIcon forwardIcon;
    public static ImageIcon okayIcon;
    public static ImageIcon cancelIcon;
    public static ImageIcon tabIcon;
    public static ImageIcon moreIcon;
    public static ImageIcon clearIcon;
    public static ImageIcon clearFilterIcon;
    public static ImageIcon findIcon;
    /**
     * Wraps the scaled smallFindImage, so once loaded it reports 12 by 12. findIcon, by contrast,
     * reports the natural size of find.gif.
     */
    public static ImageIcon smallFindIcon;
    public static ImageIcon saveIcon;
    public static ImageIcon addIcon;
    public static ImageIcon deleteIcon;
    public static ImageIcon helpContentsIcon;
    public static ImageIcon screenHelpIcon;
    public static ImageIcon printIcon;
    public static ImageIcon previewIcon;
    public static ImageIcon selectIcon;
    public static ImageIcon modifyIcon;
    public static ImageIcon wordLogoIcon;
    public static ImageIcon excelIcon;
    public static ImageIcon csvIcon;
    public static ImageIcon emailIcon; 
    public static ImageIcon faxIcon; 
    public static ImageIcon openIcon; 
    public static ImageIcon notesIcon; 
    public static ImageIcon webIcon; 
    public static ImageIcon openHelpTopicsIcon; 
    public static ImageIcon closedHelpTopicsIcon; 
    public static ImageIcon helpTopicIcon; 
    public static ImageIcon licenseIcon; 
    public static ImageIcon blankIcon; 
    public static ImageIcon searchIcon; 
    public static ImageIcon upIcon; 
    public static ImageIcon downIcon; 
    public static ImageIcon firstIcon; 
    public static ImageIcon lastIcon; 
    public static ImageIcon previousIcon; 
    public static ImageIcon nextIcon; 
    public static ImageIcon goIcon; 
    public static ImageIcon chartIcon;
    public static ImageIcon viewFullScreenIcon;
    public static ImageIcon databaseIcon; 
    public static ImageIcon boldIcon; 
    public static ImageIcon italicIcon; 
    public static ImageIcon underlineIcon;
    public static ImageIcon subscriptIcon;
    public static ImageIcon superscriptIcon; 
    public static ImageIcon onLightGreenIcon; 
    public static ImageIcon onLightRedIcon; 
    public static ImageIcon offLightIcon; 
    public static ImageIcon cutIcon;
    public static ImageIcon copyIcon;
    public static ImageIcon pasteIcon;
    public static ImageIcon fileMenuIcon;
    public static ImageIcon editMenuIcon;
    public static ImageIcon viewMenuIcon;
    public static ImageIcon setupMenuIcon;
    public static ImageIcon budgetMenuIcon;
    public static ImageIcon suppliersMenuIcon;
    public static ImageIcon transportMenuIcon;
    public static ImageIcon warehouseMenuIcon;
    public static ImageIcon customersMenuIcon;
    public static ImageIcon posMenuIcon;
    public static ImageIcon reportsMenuIcon;
    public static ImageIcon tasksMenuIcon;
    public static ImageIcon helpMenuIcon;
    public static ImageIcon mapIcon;
    public static ImageIcon checkedIcon;
    public static ImageIcon uncheckedIcon;
    public static ImageIcon folderOpenIcon;
    public static ImageIcon folderClosedIcon;
    public static ImageIcon emailReplyIcon;
    public static ImageIcon emailReplyAllIcon;
    public static ImageIcon emailForwardIcon;
    public static ImageIcon infoIcon;
    public static ImageIcon calendarIcon;
    public static ImageIcon addProductWizardIcon;
    public static ImageIcon addCustomerWizardIcon;
    public static ImageIcon addBrandStockedWizardIcon;
    public static ImageIcon undoIcon;
    public static ImageIcon raiseOrderIcon;
    public static ImageIcon docFileIcon;
    public static ImageIcon xlsFileIcon;
    public static ImageIcon pdfFileIcon;
    public static ImageIcon jpgFileIcon;
    public static ImageIcon gifFileIcon;
    public static ImageIcon pngFileIcon;
    public static ImageIcon bmpFileIcon;
    public static ImageIcon unknownFileIcon;
    public static ImageIcon pdfIcon;

    /**
     * Loads every image as a resource relative to this class's package, because the paths have no
     * leading slash. For example "Images/close.gif" resolves to com/welrira/hsl/Images/close.gif on
     * the classpath. Names are matched exactly, so their case must match the packaged files, which
     * matters inside a jar. Toolkit.getImage only starts a load that finishes in the background.
     * The ImageIcon constructors at the end wait for each image to finish, so the method returns
     * with the icons ready to paint. The order matters in two places. The scaled images need
     * findImage and iconImage to be set first. The icons need every Image field to be set first.
     * Calling the method a second time replaces all the fields with new objects, and components
     * already built keep the old ones.
     */
    public static void loadImages() {
        // Splash and Title
        URL splashURL = Images.class.getResource("Images/splash.jpg");
        // Params.location is read only here and in the title block. Only the value 1 swaps in the
        // _ire variant, and any other value keeps splash.jpg. A later change to Params.location
        // has no effect on these pictures until loadImages runs again.
        if (Params.location == 1)splashURL = Images.class.getResource("Images/splash_ire.jpg");
        // getResource returns null when the named file is absent from the classpath, and that URL
        // is passed to the Toolkit unchecked. The load of the splash picture is started here, but
        // no icon is built from it, so this method does not wait for it to finish.
        splashImage = Toolkit.getDefaultToolkit().getImage(splashURL);

        
        URL titleURL = Images.class.getResource("Images/title.jpg");
        if (Params.location == 1)titleURL = Images.class.getResource("Images/title_ire.jpg");
        // Uses the same test as the splash block, so for a given Params.location the title and
        // splash pictures always come from the same variant.
        titleImage = Toolkit.getDefaultToolkit().getImage(titleURL);
        
        // Company Logo
        URL companyLogoURL = Images.class.getResource("Images/companyLogo.jpg");
        companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);
        
        URL companyLogoIreURL = Images.class.getResource("Images/companyLogoIRE.jpg");
        // Both company logos are loaded on every run, unlike the splash and title pictures.
        // Choosing which one to show is left to whatever reads companyLogoIcon or
        // companyLogoIreIcon.
        companyLogoIreImage = Toolkit.getDefaultToolkit().getImage(companyLogoIreURL);
        
        // Application Logo
        URL applicationLogoURL = Images.class.getResource("Images/applicationLogo.jpg");
        applicationLogoImage = Toolkit.getDefaultToolkit().getImage(applicationLogoURL);
        
        // Application Icon
        URL iconURL = Images.class.getResource("Images/applicationIcon.jpg");
        // Kept as a raw Image. Only its 15 by 15 scaled copy, made near the end of the method, is
        // turned into an icon.
        iconImage = Toolkit.getDefaultToolkit().getImage(iconURL);

        // Help About
        URL helpAboutURL = Images.class.getResource("Images/helpAbout.jpg");
        helpAboutImage = Toolkit.getDefaultToolkit().getImage(helpAboutURL);

        // Setup Title
        URL setupTitleURL = Images.class.getResource("Images/setupTitle.gif");
        setupTitleImage = Toolkit.getDefaultToolkit().getImage(setupTitleURL);

        // Close
        URL closeURL = Images.class.getResource("Images/close.gif");
        // Every picture below takes the same two steps: resolve the relative path to a URL, then
        // hand that URL to the default Toolkit, which only starts the load. Adding a picture needs
        // a new field, a block like this one, and an icon line in the last pass if Swing
        // components are to use it.
        closeImage = Toolkit.getDefaultToolkit().getImage(closeURL);

        // Clear
        URL clearURL = Images.class.getResource("Images/clear.gif");
        clearImage = Toolkit.getDefaultToolkit().getImage(clearURL);

        // Clear Filter
        URL clearFilterURL = Images.class.getResource("Images/clearFilter.gif");
        clearFilterImage = Toolkit.getDefaultToolkit().getImage(clearFilterURL);

        // Find
        URL findURL = Images.class.getResource("Images/find.gif");
        findImage = Toolkit.getDefaultToolkit().getImage(findURL);

        // Save
        URL saveURL = Images.class.getResource("Images/save.gif");
        saveImage = Toolkit.getDefaultToolkit().getImage(saveURL);

        // Print
        URL printURL = Images.class.getResource("Images/print.gif");
        printImage = Toolkit.getDefaultToolkit().getImage(printURL);

        // Preview
        URL previewURL = Images.class.getResource("Images/preview.gif");
        previewImage = Toolkit.getDefaultToolkit().getImage(previewURL);

        // Add
        URL addURL = Images.class.getResource("Images/add.gif");
        addImage = Toolkit.getDefaultToolkit().getImage(addURL);

        // Delete
        URL deleteURL = Images.class.getResource("Images/delete.gif");
        deleteImage = Toolkit.getDefaultToolkit().getImage(deleteURL);

        // Help Contents
        URL helpContentsURL = Images.class.getResource("Images/contents.gif");
        // The file is named contents.gif although the field is helpContentsImage. The icon pass
        // wraps this one Image twice.
        helpContentsImage = Toolkit.getDefaultToolkit().getImage(helpContentsURL);

        // Screen Help
        URL screenHelpURL = Images.class.getResource("Images/screenHelp.gif");
        screenHelpImage = Toolkit.getDefaultToolkit().getImage(screenHelpURL);

        // Excel
        URL excelURL = Images.class.getResource("Images/excel.gif");
        excelImage = Toolkit.getDefaultToolkit().getImage(excelURL);

        // CSV
        URL csvURL = Images.class.getResource("Images/csv.gif");
        csvImage = Toolkit.getDefaultToolkit().getImage(csvURL);

        // Back
        URL backURL = Images.class.getResource("Images/back.gif");
        backImage = Toolkit.getDefaultToolkit().getImage(backURL);

        // Forward
        URL forwardURL = Images.class.getResource("Images/forward.gif");
        forwardImage = Toolkit.getDefaultToolkit().getImage(forwardURL);

        // Okay
        URL okayURL = Images.class.getResource("Images/ok.gif");
        okayImage = Toolkit.getDefaultToolkit().getImage(okayURL);

        // Cancel
        URL cancelURL = Images.class.getResource("Images/cancel.gif");
        cancelImage = Toolkit.getDefaultToolkit().getImage(cancelURL);

        // Tab
        URL tabURL = Images.class.getResource("Images/menu.gif");
        // This picture comes from menu.gif, and the okay picture above comes from ok.gif.
        // Searching for a field's name will not always find its file.
        tabImage = Toolkit.getDefaultToolkit().getImage(tabURL);

        // More
        URL moreURL = Images.class.getResource("Images/more.gif");
        moreImage = Toolkit.getDefaultToolkit().getImage(moreURL);

        // Select
        URL selectURL = Images.class.getResource("Images/select.gif");
        selectImage = Toolkit.getDefaultToolkit().getImage(selectURL);

        // Modify
        URL modifyURL = Images.class.getResource("Images/modify.gif");
        modifyImage = Toolkit.getDefaultToolkit().getImage(modifyURL);

        // Word Logo
        URL wordLogoURL = Images.class.getResource("Images/word.gif");
        wordLogoImage = Toolkit.getDefaultToolkit().getImage(wordLogoURL);

        // Email
        URL emailURL = Images.class.getResource("Images/email.gif");
        emailImage = Toolkit.getDefaultToolkit().getImage(emailURL);

        // Fax
        URL faxURL = Images.class.getResource("Images/fax.gif");
        faxImage = Toolkit.getDefaultToolkit().getImage(faxURL);

        // Open
        URL openURL = Images.class.getResource("Images/open.gif");
        openImage = Toolkit.getDefaultToolkit().getImage(openURL);

        // Notes
        URL notesURL = Images.class.getResource("Images/notes.gif");
        notesImage = Toolkit.getDefaultToolkit().getImage(notesURL);

        // Web
        URL webURL = Images.class.getResource("Images/web.gif");
        webImage = Toolkit.getDefaultToolkit().getImage(webURL);

        // Open Help Topics
        URL openHelpTopicsURL = Images.class.getResource("Images/openHelpTopics.gif");
        openHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(openHelpTopicsURL);
        
        // Closed Help Topics
        URL closedHelpTopicsURL = Images.class.getResource("Images/closedHelpTopics.gif");
        // The open and closed help-topic pictures are separate files, and neither is derived from
        // the other here.
        closedHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(closedHelpTopicsURL);

        // Help Topic
        URL helpTopicURL = Images.class.getResource("Images/helpTopic.gif");
        helpTopicImage = Toolkit.getDefaultToolkit().getImage(helpTopicURL);

        // License
        URL licenseURL = Images.class.getResource("Images/license.gif");
        licenseImage = Toolkit.getDefaultToolkit().getImage(licenseURL);
        
        // Blank
        URL blankURL = Images.class.getResource("Images/blank.gif");
        blankImage = Toolkit.getDefaultToolkit().getImage(blankURL);
        
        // Search
        URL searchURL = Images.class.getResource("Images/search.gif");
        searchImage = Toolkit.getDefaultToolkit().getImage(searchURL);

        // Up
        URL upURL = Images.class.getResource("Images/up.gif");
        upImage = Toolkit.getDefaultToolkit().getImage(upURL);

        // Down
        URL downURL = Images.class.getResource("Images/down.gif");
        downImage = Toolkit.getDefaultToolkit().getImage(downURL);

        // First
        URL firstURL = Images.class.getResource("Images/first.gif");
        firstImage = Toolkit.getDefaultToolkit().getImage(firstURL);

        // Last
        URL lastURL = Images.class.getResource("Images/last.gif");
        lastImage = Toolkit.getDefaultToolkit().getImage(lastURL);

        // Previous
        URL previousURL = Images.class.getResource("Images/previous.gif");
        previousImage = Toolkit.getDefaultToolkit().getImage(previousURL);

        // Next
        URL nextURL = Images.class.getResource("Images/next.gif");
        nextImage = Toolkit.getDefaultToolkit().getImage(nextURL);

        // Go
        URL goURL = Images.class.getResource("Images/go.gif");
        goImage = Toolkit.getDefaultToolkit().getImage(goURL);

        // Chart
        URL chartURL = Images.class.getResource("Images/chart.gif");
        chartImage = Toolkit.getDefaultToolkit().getImage(chartURL);
        
        // Full Screen View
        URL viewFullScreenURL = Images.class.getResource("Images/viewfullscreen.gif");
        // The resource name viewfullscreen.gif is all lower case, unlike the camel-case field, and
        // must be packaged under exactly that name.
        viewFullScreenImage = Toolkit.getDefaultToolkit().getImage(viewFullScreenURL);
        
        // Database
        URL databaseURL = Images.class.getResource("Images/database.gif");
        databaseImage = Toolkit.getDefaultToolkit().getImage(databaseURL);

        // Bold
        URL boldURL = Images.class.getResource("Images/bold.gif");
        boldImage = Toolkit.getDefaultToolkit().getImage(boldURL);

        // Italic
        URL italicURL = Images.class.getResource("Images/italic.gif");
        italicImage = Toolkit.getDefaultToolkit().getImage(italicURL);

        // Underline
        URL underlineURL = Images.class.getResource("Images/underline.gif");
        underlineImage = Toolkit.getDefaultToolkit().getImage(underlineURL);

        // Subscript
        URL subscriptURL = Images.class.getResource("Images/subscript.gif");
        subscriptImage = Toolkit.getDefaultToolkit().getImage(subscriptURL);

        // Superscript
        URL superscriptURL = Images.class.getResource("Images/superscript.gif");
        superscriptImage = Toolkit.getDefaultToolkit().getImage(superscriptURL);
        
        // On Light (Green)
        URL onLightGreenURL = Images.class.getResource("Images/onLightGreen.gif");
        // The first of three status lights. The green and red "on" pictures and the "off" picture
        // are loaded the same way and stay independent.
        onLightGreenImage = Toolkit.getDefaultToolkit().getImage(onLightGreenURL);

        // On Light (Red)
        URL onLightRedURL = Images.class.getResource("Images/onLightRed.gif");
        onLightRedImage = Toolkit.getDefaultToolkit().getImage(onLightRedURL);

        // Off Light
        URL offLightURL = Images.class.getResource("Images/offLight.gif");
        offLightImage = Toolkit.getDefaultToolkit().getImage(offLightURL);

        // Cut
        URL cutURL = Images.class.getResource("Images/cut.gif");
        cutImage = Toolkit.getDefaultToolkit().getImage(cutURL);

        // Copy
        URL copyURL = Images.class.getResource("Images/copy.gif");
        copyImage = Toolkit.getDefaultToolkit().getImage(copyURL);

        // Paste
        URL pasteURL = Images.class.getResource("Images/paste.gif");
        pasteImage = Toolkit.getDefaultToolkit().getImage(pasteURL);

        // File Menu
        URL fileMenuURL = Images.class.getResource("Images/fileMenu.png");
        // From here the menu pictures switch to PNG. The extension is part of the name given to
        // getResource, so converting a file to another format also means changing this path.
        fileMenuImage = Toolkit.getDefaultToolkit().getImage(fileMenuURL);

        // Edit Menu
        URL editMenuURL = Images.class.getResource("Images/editMenu.png");
        editMenuImage = Toolkit.getDefaultToolkit().getImage(editMenuURL);

        // View Menu
        URL viewMenuURL = Images.class.getResource("Images/viewMenu.png");
        viewMenuImage = Toolkit.getDefaultToolkit().getImage(viewMenuURL);

        // Setup Menu
        URL setupMenuURL = Images.class.getResource("Images/setupMenu.png");
        setupMenuImage = Toolkit.getDefaultToolkit().getImage(setupMenuURL);

        // Budget Menu
        URL budgetMenuURL = Images.class.getResource("Images/budgetMenu.png");
        budgetMenuImage = Toolkit.getDefaultToolkit().getImage(budgetMenuURL);

        // Suppliers Menu
        URL suppliersMenuURL = Images.class.getResource("Images/suppliersMenu.png");
        suppliersMenuImage = Toolkit.getDefaultToolkit().getImage(suppliersMenuURL);

        // Transport Menu
        URL transportMenuURL = Images.class.getResource("Images/transportMenu.png");
        transportMenuImage = Toolkit.getDefaultToolkit().getImage(transportMenuURL);

        // Warehouse Menu
        URL warehouseMenuURL = Images.class.getResource("Images/warehouseMenu.png");
        warehouseMenuImage = Toolkit.getDefaultToolkit().getImage(warehouseMenuURL);

        // Customers Menu
        URL customersMenuURL = Images.class.getResource("Images/customersMenu.png");
        customersMenuImage = Toolkit.getDefaultToolkit().getImage(customersMenuURL);

        // POS Menu
        URL posMenuURL = Images.class.getResource("Images/POSMenu.png");
        // The file name POSMenu.png is in capitals while the field is posMenuImage. The packaged
        // name must keep those capitals.
        posMenuImage = Toolkit.getDefaultToolkit().getImage(posMenuURL);

        // Reports Menu
        URL reportsMenuURL = Images.class.getResource("Images/reportsMenu.png");
        reportsMenuImage = Toolkit.getDefaultToolkit().getImage(reportsMenuURL);

        // Tasks Menu
        URL tasksMenuURL = Images.class.getResource("Images/tasksMenu.png");
        tasksMenuImage = Toolkit.getDefaultToolkit().getImage(tasksMenuURL);

        // Help Menu
        URL helpMenuURL = Images.class.getResource("Images/helpMenu.png");
        helpMenuImage = Toolkit.getDefaultToolkit().getImage(helpMenuURL);

        // Map
        URL mapURL = Images.class.getResource("Images/map.png");
        mapImage = Toolkit.getDefaultToolkit().getImage(mapURL);

        // Checked
        URL checkedURL = Images.class.getResource("Images/checked.gif");
        checkedImage = Toolkit.getDefaultToolkit().getImage(checkedURL);

        // Unchecked
        URL uncheckedURL = Images.class.getResource("Images/unchecked.gif");
        uncheckedImage = Toolkit.getDefaultToolkit().getImage(uncheckedURL);

        // Folder Open
        URL folderOpenURL = Images.class.getResource("Images/folderOpen.gif");
        folderOpenImage = Toolkit.getDefaultToolkit().getImage(folderOpenURL);

        // Folder Closed
        URL folderClosedURL = Images.class.getResource("Images/folderClosed.gif");
        folderClosedImage = Toolkit.getDefaultToolkit().getImage(folderClosedURL);

        // Reply
        URL emailReplyURL = Images.class.getResource("Images/emailReply.gif");
        emailReplyImage = Toolkit.getDefaultToolkit().getImage(emailReplyURL);

        // Reply All
        URL emailReplyAllURL = Images.class.getResource("Images/emailReplyAll.gif");
        emailReplyAllImage = Toolkit.getDefaultToolkit().getImage(emailReplyAllURL);

        // Forward
        URL emailForwardURL = Images.class.getResource("Images/emailForward.gif");
        emailForwardImage = Toolkit.getDefaultToolkit().getImage(emailForwardURL);

        // Info
        URL infoURL = Images.class.getResource("Images/info.gif");
        infoImage = Toolkit.getDefaultToolkit().getImage(infoURL);

        // Calendar
        URL calendarURL = Images.class.getResource("Images/calendar.jpg");
        // The calendar and the three wizard pictures that follow are JPEG resources, unlike the
        // small GIF toolbar pictures before them.
        calendarImage = Toolkit.getDefaultToolkit().getImage(calendarURL);

        // Add Product Wizard
        URL addProductWizardURL = Images.class.getResource("Images/addProductWizard.jpg");
        addProductWizardImage = Toolkit.getDefaultToolkit().getImage(addProductWizardURL);

        // Add Customer Wizard
        URL addCustomerWizardURL = Images.class.getResource("Images/addCustomerWizard.jpg");
        addCustomerWizardImage = Toolkit.getDefaultToolkit().getImage(addCustomerWizardURL);

        // Add Brand Stocked Wizard
        URL addBrandStockedWizardURL = Images.class.getResource("Images/addBrandStockedWizard.jpg");
        addBrandStockedWizardImage = Toolkit.getDefaultToolkit().getImage(addBrandStockedWizardURL);

        // Undo
        URL undoURL = Images.class.getResource("Images/undo.gif");
        undoImage = Toolkit.getDefaultToolkit().getImage(undoURL);

        // Raise Order
        URL raiseOrderURL = Images.class.getResource("Images/raiseOrder.png");
        raiseOrderImage = Toolkit.getDefaultToolkit().getImage(raiseOrderURL);

        // DOC File
        URL docFileURL = Images.class.getResource("Images/DOCFile.jpg");
        // All eight file-type pictures are read from .jpg resources, whatever format they depict.
        // For example, pngFileImage comes from PNGFile.jpg. The extension in each path names the
        // stored format, not the type shown.
        docFileImage = Toolkit.getDefaultToolkit().getImage(docFileURL);

        // XLS File
        URL xlsFileURL = Images.class.getResource("Images/XLSFile.jpg");
        xlsFileImage = Toolkit.getDefaultToolkit().getImage(xlsFileURL);

        // PDF File
        URL pdfFileURL = Images.class.getResource("Images/PDFFile.jpg");
        pdfFileImage = Toolkit.getDefaultToolkit().getImage(pdfFileURL);

        // JPG File
        URL jpgFileURL = Images.class.getResource("Images/JPGFile.jpg");
        jpgFileImage = Toolkit.getDefaultToolkit().getImage(jpgFileURL);

        // GIF File
        URL gifFileURL = Images.class.getResource("Images/GIFFile.jpg");
        gifFileImage = Toolkit.getDefaultToolkit().getImage(gifFileURL);

        // PNG File
        URL pngFileURL = Images.class.getResource("Images/PNGFile.jpg");
        pngFileImage = Toolkit.getDefaultToolkit().getImage(pngFileURL);

        // BMP File
        URL bmpFileURL = Images.class.getResource("Images/BMPFile.jpg");
        bmpFileImage = Toolkit.getDefaultToolkit().getImage(bmpFileURL);

        // Unknown File
        URL unknownFileURL = Images.class.getResource("Images/UnknownFile.jpg");
        unknownFileImage = Toolkit.getDefaultToolkit().getImage(unknownFileURL);

        // PDF
        URL pdfURL = Images.class.getResource("Images/pdf.jpg");
        // pdf.jpg is a different resource from PDFFile.jpg above, so pdfImage and pdfFileImage can
        // show different pictures.
        pdfImage = Toolkit.getDefaultToolkit().getImage(pdfURL);

        // Both sides are fixed at 12, so the aspect ratio is not kept. A 24 by 16 source would be
        // scaled by 0.5 across and 0.75 down. SCALE_SMOOTH favours quality over speed. The copy is
        // produced from findImage's data when it is first drawn or waited on.
        smallFindImage = findImage.getScaledInstance(12, 12, Image.SCALE_SMOOTH);
        // The same fixed-size rule applies here. A 30 by 20 application icon would become 15 by
        // 15, with factors 0.5 across and 0.75 down.
        smallAboutImage = iconImage.getScaledInstance(15, 15, Image.SCALE_SMOOTH);
        // From here each ImageIcon constructor blocks the calling thread until its Image has
        // loaded or failed, one picture at a time. The total wait therefore grows with the number
        // of icons, and running loadImages on the Swing event thread would freeze the interface
        // for that long. A picture that fails still gives an icon, whose getImageLoadStatus
        // reports MediaTracker.ERRORED.
        titleIcon = new ImageIcon(titleImage);
        companyLogoIcon = new ImageIcon(companyLogoImage);
        companyLogoIreIcon = new ImageIcon(companyLogoIreImage);
        applicationLogoIcon = new ImageIcon(applicationLogoImage);
        helpAboutIcon = new ImageIcon(helpAboutImage);
        smallAboutIcon = new ImageIcon(smallAboutImage);
        setupTitleIcon = new ImageIcon(setupTitleImage);
        // This icon and helpContentsIcon further down are two separate wrappers around the same
        // helpContentsImage.
        contentsIcon = new ImageIcon(helpContentsImage);
        closeIcon = new ImageIcon(closeImage);
        backIcon = new ImageIcon(backImage);
        forwardIcon = new ImageIcon(forwardImage);
        okayIcon = new ImageIcon(okayImage);
        cancelIcon = new ImageIcon(cancelImage);
        tabIcon = new ImageIcon(tabImage);
        moreIcon = new ImageIcon(moreImage);
        clearIcon = new ImageIcon(clearImage);
        clearFilterIcon = new ImageIcon(clearFilterImage);
        findIcon = new ImageIcon(findImage);
        // Wraps the scaled copy made just above, so it shares find.gif's picture with findIcon but
        // always reports 12 by 12 once loaded.
        smallFindIcon = new ImageIcon(smallFindImage);
        saveIcon = new ImageIcon(saveImage);
        addIcon = new ImageIcon(addImage);
        deleteIcon = new ImageIcon(deleteImage);
        helpContentsIcon = new ImageIcon(helpContentsImage);
        screenHelpIcon = new ImageIcon(screenHelpImage);
        printIcon = new ImageIcon(printImage);
        previewIcon = new ImageIcon(previewImage);
        selectIcon = new ImageIcon(selectImage);
        modifyIcon = new ImageIcon(modifyImage);
        wordLogoIcon = new ImageIcon(wordLogoImage);
        excelIcon = new ImageIcon(excelImage);
        csvIcon = new ImageIcon(csvImage);
        emailIcon = new ImageIcon(emailImage);
        faxIcon = new ImageIcon(faxImage);
        openIcon = new ImageIcon(openImage);
        notesIcon = new ImageIcon(notesImage);
        webIcon = new ImageIcon(webImage);
        openHelpTopicsIcon = new ImageIcon(openHelpTopicsImage);
        closedHelpTopicsIcon = new ImageIcon(closedHelpTopicsImage);
        helpTopicIcon = new ImageIcon(helpTopicImage);
        licenseIcon = new ImageIcon(licenseImage);
        blankIcon = new ImageIcon(blankImage);
        searchIcon = new ImageIcon(searchImage);
        upIcon = new ImageIcon(upImage);
        downIcon = new ImageIcon(downImage);
        firstIcon = new ImageIcon(firstImage);
        lastIcon = new ImageIcon(lastImage);
        previousIcon = new ImageIcon(previousImage);
        nextIcon = new ImageIcon(nextImage);
        goIcon = new ImageIcon(goImage);
        chartIcon = new ImageIcon(chartImage);
        viewFullScreenIcon = new ImageIcon(viewFullScreenImage);
        databaseIcon = new ImageIcon(databaseImage);
        boldIcon = new ImageIcon(boldImage);
        italicIcon = new ImageIcon(italicImage);
        underlineIcon = new ImageIcon(underlineImage);
        subscriptIcon = new ImageIcon(subscriptImage);
        superscriptIcon = new ImageIcon(superscriptImage);
        onLightGreenIcon = new ImageIcon(onLightGreenImage);
        onLightRedIcon = new ImageIcon(onLightRedImage);
        offLightIcon = new ImageIcon(offLightImage);
        cutIcon = new ImageIcon(cutImage);
        copyIcon = new ImageIcon(copyImage);
        pasteIcon = new ImageIcon(pasteImage);
        // The menu icons wrap the PNG pictures at their natural size, since nothing in this class
        // scales them.
        fileMenuIcon = new ImageIcon(fileMenuImage);
        editMenuIcon = new ImageIcon(editMenuImage);
        viewMenuIcon = new ImageIcon(viewMenuImage);
        setupMenuIcon = new ImageIcon(setupMenuImage);
        budgetMenuIcon = new ImageIcon(budgetMenuImage);
        suppliersMenuIcon = new ImageIcon(suppliersMenuImage);
        transportMenuIcon = new ImageIcon(transportMenuImage);
        warehouseMenuIcon = new ImageIcon(warehouseMenuImage);
        customersMenuIcon = new ImageIcon(customersMenuImage);
        posMenuIcon = new ImageIcon(posMenuImage);
        reportsMenuIcon = new ImageIcon(reportsMenuImage);
        tasksMenuIcon = new ImageIcon(tasksMenuImage);
        helpMenuIcon = new ImageIcon(helpMenuImage);
        mapIcon = new ImageIcon(mapImage);
        checkedIcon = new ImageIcon(checkedImage);
        uncheckedIcon = new ImageIcon(uncheckedImage);
        folderOpenIcon = new ImageIcon(folderOpenImage);
        folderClosedIcon = new ImageIcon(folderClosedImage);
        emailReplyIcon = new ImageIcon(emailReplyImage);
        emailReplyAllIcon = new ImageIcon(emailReplyAllImage);
        emailForwardIcon = new ImageIcon(emailForwardImage);
        infoIcon = new ImageIcon(infoImage);
        // The calendar and wizard icons take their sizes straight from their JPEG files, which may
        // be larger than the toolbar icons around them.
        calendarIcon = new ImageIcon(calendarImage);
        addProductWizardIcon = new ImageIcon(addProductWizardImage);
        addCustomerWizardIcon = new ImageIcon(addCustomerWizardImage);
        addBrandStockedWizardIcon = new ImageIcon(addBrandStockedWizardImage);
        undoIcon = new ImageIcon(undoImage);
        raiseOrderIcon = new ImageIcon(raiseOrderImage);
        // One icon per document-type picture, each built from the matching .jpg resource loaded
        // above.
        docFileIcon = new ImageIcon(docFileImage);
        xlsFileIcon = new ImageIcon(xlsFileImage);
        pdfFileIcon = new ImageIcon(pdfFileImage);
        jpgFileIcon = new ImageIcon(jpgFileImage);
        gifFileIcon = new ImageIcon(gifFileImage);
        pngFileIcon = new ImageIcon(pngFileImage);
        bmpFileIcon = new ImageIcon(bmpFileImage);
        unknownFileIcon = new ImageIcon(unknownFileImage);
        // This is the last assignment. Once the method returns, every Image and ImageIcon field
        // has been set. splashImage and iconImage, which no icon waits on, may still be loading.
        pdfIcon = new ImageIcon(pdfImage);
    }

}
