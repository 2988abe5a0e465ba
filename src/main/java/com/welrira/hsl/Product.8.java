package com.welrira.hsl;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.textfields.AmountField;
import com.welrira.textfields.AutoCompleteComboBox;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.StringManager;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Product detail panel. Lookup lists are loaded and access rights applied in init(); save and
 * record navigation are forwarded by reflection to whatever object is held in parent.
 */
class Product extends JPanel
{
    /**
     * Index 0 is the blank choice, 1 is "T" and 2 is "F". Combo box indexes map straight onto
     * these values, so the order must not change.
     */
    private static final String[] booleanDBValues        = { "", "T", "F" };
    private JFrame                parentFrame;
    private Object                parent;
    private long                  productID;
    private JButton               printPreview             = new JButton( Images.previewIcon );
    private JButton               print                    = new JButton( Images.printIcon );
    private JButton               email                    = new JButton( Images.emailIcon );
    private TextField             productCode              = new TextField( 6 );
    private AutoCompleteComboBox  brand                    = new AutoCompleteComboBox( new Vector<String>() );

    private AutoCompleteComboBox  productCategory          = new AutoCompleteComboBox( new Vector<String>() );

    private AutoCompleteComboBox  variety                  = new AutoCompleteComboBox( new Vector<String>() );

    private AutoCompleteComboBox  variant                  = new AutoCompleteComboBox( new Vector<String>() );

    private AmountField           alcoholByVolume          = new AmountField( 5 );
    private AmountField           volumeOfLiquid           = new AmountField( 5 );
    private AutoCompleteComboBox  productLevel             = new AutoCompleteComboBox( new Vector<String>() );
    private AutoCompleteComboBox  palletType               = new AutoCompleteComboBox( new Vector<String>() );

    private NumberField           bottlesPerCase           = new NumberField( 5 );
    private AmountField           caseDuty                 = new AmountField( 5 );
    private TextField             commodityCode            = new TextField( 20 );
    private AmountField           rawMaterialCost          = new AmountField( 5 );
    private JTabbedPane           productPane              = new JTabbedPane();

    private JPanel                productCostPricePanel;
    private ProductIngredient     ingredients;
    private ProductCostPrice      productCostPrice;
    private ProductRawMaterialCost     rawMaterialCosts;
    private ProductRawMaterialProduct  rawMaterialProducts;
    private ProductMarketingAccrual    marketingAccrual;
    private ProductRecyclability       recyclability;
    private ProductAttachments         attachments;
    /**
     * The ID and name vectors are parallel: element i of one belongs with element i of the other.
     * They must always be filled and cleared together.
     */
    private Vector<Integer> productLevelIDs      = new Vector<Integer>();
    private Vector<String>  productLevelNames    = new Vector<String>();
    private Vector<Integer> palletTypeIDs        = new Vector<Integer>();
    private Vector<String>  palletTypeNames      = new Vector<String>();
    
    /**
     * Reloads the product level list. It resets both parallel vectors first, so calling it again
     * does not duplicate entries.
     */
    private void getProductLevels() throws Exception
    {
        productLevelIDs.removeAllElements();
        productLevelNames.removeAllElements();

        // The leading 0 / "" pair gives the combo box an empty choice. It also keeps the vectors
        // aligned with the blank entry at index 0.
        productLevelIDs.addElement( new Integer( 0 ) );
        productLevelNames.addElement( "" );

        String query = " select ID,\t Name " + 
            "from\t tblProductLevel " +
            "order by Name";

        try
        {
            int      productLevelID;
            String   productLevelName;
            ResultSet resultSet = Params.db_statement.executeQuery( query );

            while( resultSet.next() )
            {
                productLevelID        = resultSet.getInt( 1 );
                productLevelName      = resultSet.getString( 2 );

                // A NULL name is stored as null, not "". Index 0 stays the only blank entry.
                if( productLevelName != null )
                {
                    productLevelName = productLevelName.trim();
                }

                productLevelIDs.addElement( new Integer( productLevelID ) );
                productLevelNames.addElement( productLevelName );
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            // The SQLException is rewrapped as a plain Exception. The SQL state and vendor error
            // code are kept in the message text for the error dialog.
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }

        // The combo box is bound only after the query succeeds. On a database error the old list
        // stays in place.
        productLevel.setDataList( productLevelNames );
        productLevel.setPreferredSize( new Dimension( 202, 20 ) );
    }

    /**
     * Returns null when the ID is not in the loaded list.
     */
    private String getPalletTypeName( int palletTypeID )
    {
        String palletTypeName  = null;
        int          i               = palletTypeIDs.indexOf( new Integer( palletTypeID ) );

        if( i >= 0 )
        {
            palletTypeName = (String)palletTypeNames.elementAt( i );
        }

        return( palletTypeName );
    }

    /**
     * An unknown or null name maps to 0, the same ID as the blank entry. Callers cannot tell "not
     * found" apart from "none selected".
     */
    private int getPalletTypeID( String palletTypeName )
    {
        Integer palletTypeID = new Integer( 0 );
        int          i               = palletTypeNames.indexOf( palletTypeName );

        if( i >= 0 )
        {
            palletTypeID = (Integer)palletTypeIDs.elementAt( i );
        }

        return( palletTypeID.intValue() );
    }

    /**
     * Same pattern as getProductLevels: clear, add the blank 0 / "" entry, then append rows
     * ordered by name.
     */
    private void getPalletTypes() throws Exception
    {
        palletTypeIDs.removeAllElements();
        palletTypeNames.removeAllElements();

        palletTypeIDs.addElement( new Integer( 0 ) );
        palletTypeNames.addElement( "" );

        String query = " select ID,\t Name " + 
            "from\t tblPalletType " +
            "order by Name";

        try
        {
            int      palletTypeID;
            String   palletTypeName;
            ResultSet resultSet = Params.db_statement.executeQuery( query );

            while( resultSet.next() )
            {
                palletTypeID        = resultSet.getInt( 1 );
                palletTypeName      = resultSet.getString( 2 );

                if( palletTypeName != null )
                {
                    palletTypeName = palletTypeName.trim();
                }

                palletTypeIDs.addElement( new Integer( palletTypeID ) );
                palletTypeNames.addElement( palletTypeName );
            }

            resultSet.close();
        }
        catch( SQLException ex )
        {
            throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
        }

        palletType.setDataList( palletTypeNames );
        palletType.setPreferredSize( new Dimension( 202, 20 ) );
    }

    /**
     * Builds a text description from the current field values. Format 2 also includes the variant;
     * any other format leaves it out. Each part is added with a single space separator only when
     * it is non-empty.
     */
    private String getProductDescription( int format )
    {
        String   description = "";
        
        // Brand and category are always joined with a space, even when either one is blank.
        description = (String)brand.getSelectedItem() + " " + (String)productCategory.getSelectedItem();

        if( !variety.getSelectedItem().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += (String)variety.getSelectedItem();
        }

        if( format == 2 && !variant.getSelectedItem().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += (String)variant.getSelectedItem();
        }

        if( !alcoholByVolume.getText().equals( "" ) )
        {
            // Whole-number ABV is printed without decimals, so 40.0 becomes "40%". A value of
            // exactly 0 is left out completely. Fractional values use Double's toString, so 37.5
            // gives "37.5%".
            double abv = alcoholByVolume.getAmount();

            if( abv == (int)abv )
            {
                if( (int)abv != 0 )
                {
                    if( !description.equals( "" ) ) description += " ";
                    description += String.format( "%d", (int)abv ) + "%";
                }
            }
            else
            {
                if( !description.equals( "" ) ) description += " ";
                description += String.format( "%s", abv ) + "%";
            }
        }

        // The pack size appears only when both bottles per case and volume are filled in, e.g. "6
        // x 70cl".
        if( !bottlesPerCase.getText().equals( "" ) && !volumeOfLiquid.getText().equals( "" ) )
        {
            if( !description.equals( "" ) ) description += " ";
            description += bottlesPerCase.getText() + " x ";

            // Volumes of 1 litre or more are shown in litres, so 1.5 gives "1.5Ltr" and 1.0 gives
            // "1Ltr". Smaller volumes are shown in centilitres.
            if( volumeOfLiquid.getAmount() >= 1.0 )
            {
                if( volumeOfLiquid.getAmount() == (int)volumeOfLiquid.getAmount() )
                {
                    description += String.format( "%d", (int)( volumeOfLiquid.getAmount() ) ) + "Ltr";
                }
                else
                {
                    description += String.format( "%s", volumeOfLiquid.getAmount() ) + "Ltr";
                }
            }
            else
            {
                // Litres are converted to centilitres and rounded to 2 places. Without the
                // rounding, floating-point error could turn 0.7 * 100 into 70.00000000000001 and
                // print it as a fraction. With it, 0.7 gives "70cl".
                double volume = Params.round( volumeOfLiquid.getAmount() * 100.0, 2 );

                if( volume == (int)volume )
                {
                    description += String.format( "%d", (int)volume ) + "cl";
                }
                else
                {
                    description += String.format( "%s", volume ) + "cl";
                }
            }
        }

        return( description );
    }

    /**
     * Calls the no-argument public actionSave on the parent by reflection. Whatever the parent's
     * method throws is unwrapped from InvocationTargetException and rethrown as is.
     */
    public void actionSave() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method actionSaveMethod = parent.getClass().getMethod( "actionSave", parameterTypes );

            actionSaveMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            // The cast assumes the cause is an Exception. An Error thrown by the parent method
            // would fail here with ClassCastException.
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Forwards to the parent's no-argument public previousRecord. Exceptions are handled the same
     * way as in actionSave.
     */
    private void previousRecord() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method previousRecordMethod = parent.getClass().getMethod( "previousRecord", parameterTypes );

            previousRecordMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Forwards to the parent's no-argument public nextRecord. Exceptions are handled the same way
     * as in actionSave.
     */
    private void nextRecord() throws Exception
    {
        try
        {
            Class[]  parameterTypes = null;
            Object[] arguments      = null;
        
            Method nextRecordMethod = parent.getClass().getMethod( "nextRecord", parameterTypes );

            nextRecordMethod.invoke( parent, arguments );
        }
        catch( NoSuchMethodException e )
        {
            throw( e );
        }
        catch( IllegalAccessException e )
        {
            throw( e );
        }
        catch( InvocationTargetException e )
        {
            throw( (Exception)e.getCause() );
        }
    }

    /**
     * Applies the user's rights. Cost price access 0 hides the cost price tab, 1 makes the cost
     * and raw material tabs read-only, and 2 makes them editable. EditProducts controls whether
     * the whole panel can be edited.
     */
    private void getAccessRights() throws Exception
    {
        int  productCostPriceAccess = 0;
        boolean   editProducts         = true;

        // With security off, or for the SYSTEM user, full rights are granted without querying the
        // database.
        if( !Params.securityEnabled || Params.userID.equals( "SYSTEM" ) )
        {
            productCostPriceAccess = 2;
            editProducts         = true;
        }
        else
        {
            String   query           = " select PriceBuildAccess, " + 
                "       EditProducts " + 
                "from   tblAccessRights " + 
                "where  UserID = '" + StringManager.SQLStringFormat( Params.userID ) + "'";

            try
            {
                ResultSet resultSet = Params.db_statement.executeQuery( query );

                // If the user has no rights row, access stays at 0 and editing stays allowed. Only
                // an EditProducts value of exactly "T" keeps editing on once a row exists.
                if( resultSet.next() )
                {
                    productCostPriceAccess = resultSet.getInt( 1 );
                    String             editProductsStr = resultSet.getString( 2 );

                    if( editProductsStr != null && editProductsStr.equals( "T" ) )
                    {
                        editProducts 	 = true;
                    }
                    else
                    {
                        editProducts 	 = false;
                    }

                }

                resultSet.close();
            }
            catch( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode() );
            }
        }

        if( productCostPriceAccess == 0 )
        {
            // This removes the tab from the pane. A later call with access 0 would try to remove a
            // panel that is already gone.
            productPane.remove( productCostPricePanel );
        }
        else if( productCostPriceAccess == 1 )
        {
            productCostPrice.setUpdateable( false );
            rawMaterialCosts.setUpdateable( false );
            rawMaterialProducts.setUpdateable( false );
        }
        else if( productCostPriceAccess == 2 )
        {
            productCostPrice.setUpdateable( true );
            rawMaterialCosts.setUpdateable( true );
            rawMaterialProducts.setUpdateable( true );
        }

        setUpdateable( editProducts );
    }

    /**
     * Maps a stored flag to its combo box index. A null or unrecognised value maps to 0, the blank
     * entry.
     */
    private int getBooleanValueIndex( String booleanDBValue )
    {
        int index = 0;

        if( booleanDBValue == null )
        {
            return( index );
        }

        for( int i = 0; i < booleanDBValues.length; i++ )
        {
            if( booleanDBValues[i].equals( booleanDBValue ) )
            {
                index = i;

                break;
            }
        }

        return( index );
    }

    /**
     * Returns the value quoted for use as an SQL literal. Index 0 gives a quoted empty string, not
     * NULL. An index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private String getBooleanDBValue( int booleanValueIndex )
    {
        String dbValue = booleanDBValues[booleanValueIndex];

        if( dbValue != null )
        {
            dbValue = "'" + StringManager.SQLStringFormat( dbValue ) + "'";
        }

        return( dbValue );
    }
    
    private void print() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        // The second argument selects the report output: 1 is used for preview, 2 for print, and 4
        // for export to file in email().
        Params.crystalReport.runProductReport( productID, 2, "" );
        // The wait cursor is reset only on success. If the report throws, the cursor stays busy.
        setCursor( Cursor.getDefaultCursor() );
    }

    private void printPreview() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
        Params.crystalReport.runProductReport( productID, 1, "" );
        setCursor( Cursor.getDefaultCursor() );
    }

    private void email() throws Exception
    {
        setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );

        Vector<File> attachmentFiles = new Vector<File>();
        File       exportFile;
        String     filename;
    
        // The product code goes into the temporary file name, so characters in the code that are
        // not allowed in file names would make the export fail.
        filename = "Product Specification" + " (" + productCode.getText() + ")" + ".pdf";

        exportFile = new File( System.getProperty( "java.io.tmpdir" ), filename );
        // The export file is registered in Params.tempFiles, which records the temporary files
        // created.
        Params.tempFiles.addElement( exportFile );
        Params.crystalReport.runProductReport( productID, 4, exportFile.getPath() );
        attachmentFiles.addElement( exportFile );

        Vector<File> productAttachments = attachments.getFiles();

        for( int i = 0; i < productAttachments.size(); i++ )
        {
            // Null entries from the attachments tab are skipped, so only real files are attached.
            if( productAttachments.elementAt( i ) != null )
            {
                attachmentFiles.addElement( productAttachments.elementAt( i ) );
            }
        }

        Outlook   outlookApplication = null;
        String    emailFromName      = "";
        String    emailFromList      = "";
        String    emailToList        = "";
        String    emailCCList        = "";
        String    emailSubject       = "Product " + productCode.getText();
        String    emailMessage       = "";
        int       importanceType     = 0;
        boolean   useOutlook         = true;
        
        try
        {
            // Outlook is opened only to read the current user's name and is disposed straight
            // away. Any failure here is logged and turns off sending, so no message is opened.
            outlookApplication = new Outlook();
            emailFromName      = outlookApplication.getCurrentUser().getName();
            emailFromList      = outlookApplication.getCurrentUser().getName();
            outlookApplication.dispose();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();

            useOutlook = false;
        }

        if( useOutlook )
        {
            SendEmail.sendOutlookMsg( emailToList, emailCCList, null, emailSubject, emailMessage, 
                                      attachmentFiles, importanceType, null, true );
        }

        setCursor( Cursor.getDefaultCursor() );
    }
    
    /**
     * Validates only the two mandatory fields, in order. It focuses the first empty one and throws
     * with a message meant for the user.
     */
    public void checkMand() throws Exception
    {
        if( productCode.getText().equals( "" ) )
        {
            productCode.requestFocus();

            throw( new Exception( "Enter a product code" ) );
        }
        else if( commodityCode.getText().equals( "" ) )
        {
            commodityCode.requestFocus();

            throw( new Exception( "Enter a commodity code" ) );
        }
    }

    /**
     * Order matters. Child tabs are initialised before getAccessRights, because that method calls
     * setUpdateable on them. The lookup lists are loaded before clear() so the combo boxes already
     * have their blank entry to reset to.
     */
    public void init()
    {
        volumeOfLiquid.setAmountFormat( Params.volumeOfLiquidFormat );
        caseDuty.setAmountFormat( Params.amountFormat );
        rawMaterialCost.setAmountFormat( Params.amountFormat );
        
        ingredients.init();
        productCostPrice.init();
        marketingAccrual.init();
        rawMaterialCosts.init();
        rawMaterialProducts.init();
        recyclability.init();
        attachments.init();

        try
        {
            // A failed rights query is reported but does not stop loading. The tabs stay as they
            // were set up in init().
            getAccessRights();
        }
        catch( Exception ex )
        {
            JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

        // One failing lookup stops the ones after it in this sequence. Those combo boxes are left
        // unloaded.
        try
        {
            getSuppliers();
            getBrands();
            getProductCategories();
            getVarieties();
            getVariants();
            getProductLevels();
            getPalletTypes();
        }
        catch( Exception ex )
        {
            JOptionPane.showMessageDialog( parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE );
        }

        clear();

        productCode.requestFocus();
    }
}
