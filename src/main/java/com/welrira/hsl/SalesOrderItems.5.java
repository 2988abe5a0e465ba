package com.welrira.hsl;

import com.welrira.textfields.AmountField;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.DateField;
import com.welrira.textfields.LightNumberField;
import com.welrira.textfields.NumberField;
import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class SalesOrderItems extends JPanel {
	private static JFrame parentFrame;
	private SalesOrderItemModel salesOrderItemModel = new SalesOrderItemModel();

	private int selectedRow;

	private AmountFieldFormat amountFormat = new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);

	/**
	 * Builds and shows a modal dialog for re-landing a stock item under a new rotation number.
	 * Nothing is written from here: Okay validates the input and then calls the other reLandStock
	 * overload.
	 */
	private void reLandStock(final	int			itemID,
							 final	long		stockItemID,
							 final	long		productID,
							 final	String		rotationNo,
									boolean		dutyPd,
							 final	float		caseDuty) throws Exception {

		// Re-land Stock dialog
		final EscapeDialog dialog = new EscapeDialog(parentFrame, "Re-Land Stock", true);

		final TextField		oldRotationNumber		= new TextField(8);
		final TextField		rotationNumber			= new TextField(8);
		final DateField		landedAtWarehouseDate	= new DateField(8);
		final NumberField	wholeCases				= new NumberField(5);
		final NumberField	looseBottles			= new NumberField(5);
			  JCheckBox		dutyPaid				= new JCheckBox(" Duty paid:", false);
		final AmountField	reLandedDutyAmount		= new AmountField(5);
			  JCheckBox		createCreditNote		= new JCheckBox(" Create a credit note", false);
			  JCheckBox		exportToSage			= new JCheckBox(" Export to Sage", false);

		final JButton		okay					= new JButton("Okay");

		oldRotationNumber.setEditable(false);
		oldRotationNumber.setBackground(Params.noEditColour);
		oldRotationNumber.setText(rotationNo);

		landedAtWarehouseDate.setDisplayFormat(Params.dateFormat, Params.dateDelimiter, Params.dateDBFormat);

		reLandedDutyAmount.setAmountFormat(amountFormat);
		try {
			// If the currency symbol cannot be read, the format keeps its own symbol (set to ""
			// above), and the dialog still opens.
			reLandedDutyAmount.getAmountFormat().setCurrencySymbol(getCurrencySymbol());
		} catch (Exception e1) {}

		// The checkbox starts from the caller's duty-paid state, but the duty amount stays unset
		// until a listener runs.
		dutyPaid.setSelected(dutyPd);
		dutyPaid.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						// Duty per bottle is the case duty spread over the case size. For example,
						// a caseDuty of 24.00 with 12 bottles per case gives 2.00 per bottle. This
						// is float division, so a bottlesPerCase of 0 gives Infinity or NaN, not
						// an exception. If no product row is found, bottleDuty stays 0, and loose
						// bottles add no duty.
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					// After a database error, the duty amount is left unchanged rather than reset.
					return;
				}

				if (dutyPaid.isSelected()) {
					// The amount is whole cases at the case rate plus loose bottles at the derived
					// bottle rate. For example, 2 cases and 3 bottles at 24.00 per 12-bottle case
					// gives 48.00 + 6.00 = 54.00.
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});
		// This uses the same recalculation as the duty-paid checkbox, so the amount follows any
		// change to the case count. It only updates when focus leaves the field.
		wholeCases.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (dutyPaid.isSelected()) {
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});
		// This does the same recalculation when focus leaves the loose bottles field.
		looseBottles.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				String query;
				ResultSet resultSet;
				int bottlesPerCase;
				float bottleDuty = 0.00F;
				query = " select BottlesPerCase" +
						" from   tblProduct" +
						" where  ID = " + productID;
				try {
					resultSet = Params.db_statement.executeQuery(query);
					if (resultSet.next()) {
						bottlesPerCase = resultSet.getInt(1);
						bottleDuty = caseDuty / bottlesPerCase;
					}
					resultSet.close();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				if (dutyPaid.isSelected()) {
					reLandedDutyAmount.setAmount((wholeCases.getNumber() * caseDuty) + (looseBottles.getNumber() * bottleDuty));
				}
				else {
					reLandedDutyAmount.setAmount(0.00);
				}
			}
		});

		// The Sage export option is hidden, so its selected state, which is always false here, is
		// what gets passed on.
		exportToSage.setVisible(false);

		okay.setMnemonic('O');
		okay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e){
				String query1;
				ResultSet resultSet;
				int option;
				boolean exists = false;
				// A rotation number made only of spaces is not empty, so it passes this check.
				if (rotationNumber.getText().equals("")) {
					rotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a new rotation number",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Check for rotation number already existing
				query1 = " select 0" + 
						 " from   tblStockItem" + 
						 " where  RotationNumber = ?";
				try {
					PreparedStatement statement = Params.db_statement.getConnection().prepareStatement(query1);
					// The value is trimmed for the lookup only. The untrimmed text is what gets
					// passed on to the re-land.
					statement.setString(1, rotationNumber.getText().trim());
					resultSet = statement.executeQuery();
					if (resultSet.next()) {
						exists = true;
					}
					resultSet.close();
					statement.close();
				}
				catch(SQLException ex) {
					rotationNumber.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// If the rotation number already exists, ask if we should continue
				if (exists) {
					rotationNumber.requestFocus();
					option = JOptionPane.showConfirmDialog(parentFrame,
						"Rotation number " + rotationNumber.getText() + " already exists, do you want to continue?",
						"Duplicate Rotation Number",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
					if (option == JOptionPane.NO_OPTION) {
						return;
					}
				}

				if (landedAtWarehouseDate.getText().equals("")) {
					landedAtWarehouseDate.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a landed at warehouse date",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// At least one of cases or bottles must be non-zero. Either one alone is enough.
				if (wholeCases.getNumber() == 0 && looseBottles.getNumber() == 0) {
					wholeCases.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "Please enter a number of cases and/or bottles",
						"Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				LightNumberField casesOrdered = new LightNumberField();
				LightNumberField bottlesOrdered = new LightNumberField();
				// Columns 3 and 4 of the selected row are read as the ordered cases and bottles.
				// An empty or unparsable cell is ignored, so that count stays at the field's
				// initial value.
				try {
					casesOrdered.setNumber((String)salesOrderItemModel.getValueAt(selectedRow, 3));
				} catch (Exception e2) {}
				try {
					bottlesOrdered.setNumber((String)salesOrderItemModel.getValueAt(selectedRow, 4));
				} catch (Exception e2) {}

				int bottlesPerCase = 0;
				int totalBottlesOrdered = 0;
				try {
					String query = " select BottlesPerCase" +
								   " from   tblProduct" +
								   " where  ID = " + productID;
					ResultSet result = Params.db_statement.executeQuery(query);
					if (result.next()) {
						bottlesPerCase = result.getInt(1);
					}
					result.close();
					// If the product row is missing, bottlesPerCase stays 0, so the total counts
					// only the ordered loose bottles. If the query fails, the error is shown but
					// validation goes on with a total of 0.
					totalBottlesOrdered = (casesOrdered.getNumber() * bottlesPerCase) + bottlesOrdered.getNumber();
				}
				catch(SQLException ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(),
						"Error", JOptionPane.ERROR_MESSAGE);
				}

				// Check that the re-landed number of cases were not greater than the number ordered
				if (wholeCases.getNumber() > casesOrdered.getNumber()) {
					wholeCases.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "The number of cases cannot be greater than " +
						casesOrdered.getNumber(), "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// Check that the re-landed number of bottles were not greater than the number ordered
				if (looseBottles.getNumber() > totalBottlesOrdered) {
					looseBottles.requestFocus();
					JOptionPane.showMessageDialog(parentFrame, "The number of bottles cannot be greater than " +
						totalBottlesOrdered, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				String dutyPaidStr = "'F'";
				if (dutyPaid.isSelected()) {
					dutyPaidStr = "'T'";
				}

				// All OK so we can re-land the stock
				try {
					// Calls the reLandStock overload that takes the date field, the counts, the
					// 'T'/'F' string, the duty amount and the two checkbox flags, not this dialog
					// method. The dialog is disposed only if that call returns without throwing,
					// so a failure leaves it open for another try.
					reLandStock(itemID, stockItemID, productID, rotationNumber.getText(),
								landedAtWarehouseDate, wholeCases.getNumber(), looseBottles.getNumber(), dutyPaidStr,
								(float) reLandedDutyAmount.getAmount(), createCreditNote.isSelected(), exportToSage.isSelected());
					dialog.dispose();
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(parentFrame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		// Focus goes to the new rotation number once the dialog is shown, since that is the first
		// field the user must fill in.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				rotationNumber.requestFocus();
			}
		});


		JPanel oldRotationNumberPanel = new JPanel();
		oldRotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		oldRotationNumberPanel.add(oldRotationNumber);

		JPanel rotationNumberPanel = new JPanel();
		rotationNumberPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rotationNumberPanel.add(rotationNumber);

		JPanel landedAtWarehouseDatePanel = new JPanel();
		landedAtWarehouseDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		landedAtWarehouseDatePanel.add(landedAtWarehouseDate);

		JPanel wholeCasesPanel = new JPanel();
		wholeCasesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		wholeCasesPanel.add(wholeCases);

		JPanel looseBottlesPanel = new JPanel();
		looseBottlesPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		looseBottlesPanel.add(looseBottles);

		JPanel labelsPanel = new JPanel();
		labelsPanel.setLayout(new GridLayout(5, 0, 0, 7));
		labelsPanel.add(new JLabel("Old rotation number: "));
		labelsPanel.add(new JLabel("New rotation number: "));
		labelsPanel.add(new JLabel("Landed date: "));
		labelsPanel.add(new JLabel("Number of cases: "));
		labelsPanel.add(new JLabel("Number of bottles: "));

		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
		fieldsPanel.add(oldRotationNumberPanel);
		fieldsPanel.add(rotationNumberPanel);
		fieldsPanel.add(landedAtWarehouseDatePanel);
		fieldsPanel.add(wholeCasesPanel);
		fieldsPanel.add(looseBottlesPanel);

		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		detailsPanel.add(labelsPanel);
		detailsPanel.add(fieldsPanel);
		detailsPanel.setBorder(new EmptyBorder(5, 5, 5, 35));

		JPanel dutyPaidPanel = new JPanel();
		dutyPaidPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		dutyPaidPanel.add(dutyPaid);
		dutyPaidPanel.add(new JLabel("             "));
		dutyPaidPanel.add(reLandedDutyAmount);

		JPanel createCreditNotePanel = new JPanel();
		createCreditNotePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		createCreditNotePanel.add(createCreditNote);
		createCreditNotePanel.add(exportToSage);

		Box detailsBox = Box.createVerticalBox();
		detailsBox.add(detailsPanel);
		detailsBox.add(dutyPaidPanel);
		detailsBox.add(createCreditNotePanel);

		JPanel dialogPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		dialogPanel.setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		layout.setConstraints(detailsBox, constraints);	dialogPanel.add(detailsBox);
		constraints.insets = new Insets(3, 10, 0, 0);
		layout.setConstraints(okay, constraints);			dialogPanel.add(okay);
		dialogPanel.setBorder(new EmptyBorder(5, 5, 5, 10));

		// Add the panel to the dialog
		dialog.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		dialog.getContentPane().add(dialogPanel);

		// Resize the dialog according to its contents
		dialog.pack();

		// Make sure that the dialog is not off of the end of the screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		// An over-tall dialog is recorded as half the screen height, but only for centring. The
		// dialog's actual size is not changed.
		if (dialogSize.height > screenSize.height) {
			dialogSize.height = screenSize.height / 2;
		}
		if (dialogSize.width > screenSize.width) {
			dialogSize.width = screenSize.width;
		}

		// The dialog is modal, so setVisible blocks until it is disposed, and reLandStock returns
		// only after the dialog has closed.
		dialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
		dialog.setVisible(true);

	} // reLandStock
}
