/*
 * Runs the logon and change-password dialogs against the database and records when each user logs
 * in and out. logonUser builds a modal logon dialog and blocks until it closes. Enter or Login
 * runs loginAction, which checks the user ID and password against tblUser, looks up the user type,
 * inserts a tblUserActivity row and copies the results into Params. If the entered password equals
 * newUserPassword, the change-password dialog opens from inside login, and its outcome decides
 * whether the logon succeeds. Each dialog reports its outcome through an int field: 1 for success,
 * 0 otherwise. logoutUser closes the matching activity row.
 */
package com.welrira.hsl;

import com.welrira.textfields.FormattedTextField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

// Logon
public class Logon {
	//-------------------------------------------------------
	public static final String newUserPassword = "PASSWORD";
	//-------------------------------------------------------
	// For the logon dialog
	private		int					logonReturnValue = 0;
	/**
	 * Owner passed to each new EscapeDialog; the centering code reads Params.frame for position
	 * and size instead.
	 */
	private		JFrame				frame;
	private		EscapeDialog		logonDialog;
	/**
	 * The logon components are created once and added again to every new logon dialog, so
	 * listeners are attached only once; setupLogonPanel does not clear them, so typed text carries
	 * over to the next dialog.
	 */
	private		FormattedTextField	userID = new FormattedTextField(8);
	private		JPasswordField		password = new JPasswordField(8);
	private		JButton				login = new JButton("Login");
	private		JButton				exit = new JButton("Exit");
	//-------------------------------------------------------
	// For the change password dialog
	private		int					changePasswordReturnValue = 0;
	private		EscapeDialog		changePasswordDialog;
	/**
	 * Change-password fields are also shared across dialogs, but setupPasswordPanel blanks them
	 * each time the dialog is built.
	 */
	private		JPasswordField		oldPassword = new JPasswordField(8);
	private		JPasswordField		newPassword = new JPasswordField(8);
	private		JPasswordField		confirmPassword = new JPasswordField(8);
	private		JButton				okay = new JButton("Ok");
	private		JButton				cancel = new JButton("Cancel");
	//-------------------------------------------------------
	// Other variables
	private		String				logonUserID;
	/**
	 * When true, login skips checkUserType and userActivity and labels the user "Superuser";
	 * otherwise it stays false.
	 */
	private		boolean				systemAdministrator = false;
	/**
	 * Filled by checkUserLogon from tblUser, including when that method runs to verify the old
	 * password during a password change; login copies it to Params.userName.
	 */
	private		String				userName = null;
	//=======================================================
	// Constructor
	//=======================================================
	public Logon(JFrame frm) {
		frame = frm;
		//-------------------------------------------------------
		userID.setFormatStyle((byte) 0);
		// Mnemonics give Alt-key shortcuts for the four buttons.
		login.setMnemonic('L');
		exit.setMnemonic('X');
		okay.setMnemonic('O');
		cancel.setMnemonic('C');
		//---------------------------------------------------------
		// Add the listeners
		//---------------------------------------------------------
		userID.addKeyListener( new KeyAdapter() {
			// Typing Enter in the user ID field submits exactly as the Login button does.
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n' ) { loginAction(); }
			} //- keyTyped
		});
		userID.addFocusListener( new FocusAdapter() {
			// Selecting all on focus lets a retry overwrite the old entry instead of appending to
			// it.
			public void focusGained(FocusEvent fe) { 
				((FormattedTextField) fe.getSource()).selectAll();
			} //- focusGained
		});
		//---------------------------------------------------------
		password.addKeyListener( new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n' ) { loginAction(); }
			} //- keyTyped
		});
		password.addFocusListener( new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				((JPasswordField) fe.getSource()).selectAll();
			} // - focusGained
		});
		//---------------------------------------------------------
		oldPassword.addKeyListener( new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				// Enter in any of the three change-password fields runs the same validation as the
				// Ok button.
				if (ke.getKeyChar() == '\n' ) { changePasswordAction(); }
			} //- keyTyped
		});
		oldPassword.addFocusListener( new FocusAdapter() {
			public void focusGained(FocusEvent fe) { 
				((JPasswordField) fe.getSource()).selectAll();
			} //- focusGained
		});
		//---------------------------------------------------------
		newPassword.addKeyListener( new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n' ) { changePasswordAction(); }
			} //- keyTyped
		});
		newPassword.addFocusListener( new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				((JPasswordField) fe.getSource()).selectAll();
			} // - focusGained
		});
		//---------------------------------------------------------
		confirmPassword.addKeyListener( new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if (ke.getKeyChar() == '\n' ) { changePasswordAction(); }
			} //- keyTyped
		});
		confirmPassword.addFocusListener( new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				((JPasswordField) fe.getSource()).selectAll();
			} // - focusGained
		});
		//---------------------------------------------------------
		login.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				loginAction();
			} //- actionPerformed
		});
		//---------------------------------------------------------
		exit.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Disposing the modal dialog lets setVisible in createLogonDialog return, so
				// logonUser then returns the 0 stored here.
				setLogonValue(0);
				logonDialog.dispose();
			} //- actionPerformed
		});
		//---------------------------------------------------------
		okay.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				changePasswordAction();
			} //- actionPerformed
		});
		//---------------------------------------------------------
		cancel.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Reporting 0 here makes login reject a new user who cancels the forced password
				// change.
				setChangePasswordValue(0);
				changePasswordDialog.dispose();
			} //- actionPerformed
		});
	} //- constructor
	//=========================================================
	// Methods to logon / logout user
	//=========================================================
	public int logonUser() {
		// The dialog is modal, so createLogonDialog does not return until the dialog is disposed;
		// the result is 1 after a successful login and 0 after Exit or a failed attempt.
		createLogonDialog();
		return (getLogonValue());
	} //- logonUser
	//---------------------------------------------------------
	public void logoutUser(String userID) throws Exception {
		// Date and Time objects
		LightDateTimeField logon = new LightDateTimeField();
			// logon stays unset unless the query below finds an open row; the empty-text test
			// further down depends on that.
			logon.setDisplayFormat(Params.dateTimeFormat,
								   Params.dateDelimiter,
								   Params.timeDelimiter,
								   Params.dateTimeDBFormat);
		LightDateTimeField logout = new LightDateTimeField();
			logout.setDisplayFormat(Params.dateTimeFormat,
									Params.dateDelimiter,
									Params.timeDelimiter,
									Params.dateTimeDBFormat);
			// The logout time is taken once, before any query, and used for the update.
			logout.setDateTime(Params.getCurrentTime());
		//-----------------------------------------------------------
		// Find most recent logon time
		//-----------------------------------------------------------
		String query = " select Logon"
					 + " from   tblUserActivity"
					 + " where  UserID = ?"
					 + " and    Logout is null"
					 + " order by Logon desc";
		// Execute the query and keep the retrieved value
		try {
			// Rows come newest first and the loop breaks after one, so logon holds the most recent
			// logon that has no logout yet.
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setString(1, userID);
			ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					// Set date and time objects
					logon.setDateTime(rs.getTimestamp(1));
					break;
				} //- while
			rs.close();
			ps.close();
		} catch (SQLException ex) {
			// SQL errors are rethrown as plain Exceptions carrying the message, SQL state and
			// vendor error code, which callers show to the user.
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
								+ " Database error code:" + ex.getErrorCode());
		} //- try
		//-----------------------------------------------------------
		// Update with the most recent logon time
		//-----------------------------------------------------------
		String update = " update tblUserActivity"
					  + " set    Logout = " + logout.getDBDateTime()
					  + " where  UserID = ?";
		// add most recent logon if one was found
		if (! logon.getText().equals("") ) {
			// With an open row found, only that row is closed; the logon time is written into the
			// SQL text, while the user ID stays a bound parameter.
			update = update + " and    Logon = " + logon.getDBQueryDateTime();
		} else {
			// With no row found, the update closes every row for this user whose Logout is null,
			// which can be zero rows.
			update = update + " and    Logout is null";
		} //- if 
		try {
			PreparedStatement ps = Params.db.prepareStatement(update);
			ps.setString(1, userID);
			ps.executeUpdate();
			ps.close();
			// The update is committed here; on SQLException it is rolled back, a failing rollback
			// is ignored, and the original error is reported.
			Params.db.commit();
		} catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
												+ " Database error code:" + ex.getErrorCode());
		} //- try
	} //- logoutUser
	//=========================================================
	// Method to open the change password dialog
	//=========================================================
	public void changePassword(String userID) {
		// logonUserID must be set before the dialog opens, because changeUsersPassword reads it to
		// verify and update; the modal dialog blocks until Ok succeeds or Cancel is pressed.
		logonUserID = userID;
		createChangePasswordDialog();
	} //- changePassword
	//=========================================================
	// Methods to create the LOGON dialog
	//=========================================================
	private void createLogonDialog() {
		// Each call builds a fresh modal dialog; adding the shared components to it moves them out
		// of any earlier dialog.
		logonDialog = new EscapeDialog(frame, "Logon", true);
		// Get the various components of the dialog and add them 
		JPanel logonPanel = setupLogonPanel();
		JPanel buttonsPanel = logonDialogControl();
			logonDialog.getContentPane().add(logonPanel,   BorderLayout.CENTER);
			logonDialog.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		// Set the focus to the UserID field 
		userID.requestFocus();
		// Pack the logon dialog
		logonDialog.pack();
		// Determine the center of the frame and place the dialog there
		Point	point = Params.frame.getLocation();
		int		frameHeight = Params.frame.getHeight();
		int		frameWidth = Params.frame.getWidth();
		int		dialogHeight = logonDialog.getHeight();
		int		dialogWidth = logonDialog.getWidth();
		// Centres the packed dialog over Params.frame: for a frame at (100,50) of 800x600 and a
		// 300x200 dialog, the offset is (250,200), which places the dialog at (350,250).
		int		translateX = (frameWidth / 2) - (dialogWidth / 2);
		int		translateY = (frameHeight / 2) - (dialogHeight / 2);
			point.translate(translateX,translateY);
		logonDialog.setLocation(point);
		logonDialog.setVisible(true);
	} //- createLogonDialog
	//=========================================================
	// Methods to create the CHANGE PASSWORD dialog
	//=========================================================
	private void createChangePasswordDialog() {
		// Same build, pack and centre sequence as the logon dialog, with the old password field
		// focused first.
		changePasswordDialog	= new EscapeDialog(frame, "Change Password", true);
		// Get the various components of the dialog and add them
		JPanel passwordPanel	= setupPasswordPanel();
		JPanel buttonsPanel		= passwordDialogControl();
			changePasswordDialog.getContentPane().add(passwordPanel,   BorderLayout.CENTER);
			changePasswordDialog.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
		// Set the focus to the oldPassword field
		oldPassword.requestFocus();
		// Pack the change password dialog
		changePasswordDialog.pack();
		// Determine the center of the frame and place the dialog there
		Point	point = Params.frame.getLocation();
		int		frameHeight = Params.frame.getHeight();
		int		frameWidth = Params.frame.getWidth();
		int		dialogHeight = changePasswordDialog.getHeight();
		int		dialogWidth = changePasswordDialog.getWidth();
		int		translateX = (frameWidth / 2) - (dialogWidth / 2);
		int		translateY = (frameHeight / 2) - (dialogHeight / 2);
			point.translate(translateX,translateY);
		changePasswordDialog.setLocation(point);
		changePasswordDialog.setVisible(true);
	} //- createChangePasswordDialog
	//=========================================================
	// Logon dialog methods
	//=========================================================
	private JPanel setupLogonPanel() {
		JPanel logonPanel = new JPanel();
		// Labels and fields sit in two side-by-side grids, so each label lines up with its field
		// row.
		logonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			JPanel logonLabels = new JPanel();
			logonLabels.setLayout(new GridLayout(2, 0, 0, 14));
				logonLabels.add(new JLabel("User ID: "));
				logonLabels.add(new JLabel("Password: "));
			JPanel logonFields = new JPanel();
			logonFields.setLayout(new GridLayout(2, 0, 0, 10));
				logonFields.add(userID);
				logonFields.add(password);
			logonPanel.add(logonLabels);
			logonPanel.add(logonFields);
		logonPanel.setBorder(new EtchedBorder());
		return logonPanel;
	} //- setupLogonPanel
	//---------------------------------------------------------
	// Change password dialog methods
	//---------------------------------------------------------
	private JPanel setupPasswordPanel() {
		// Blanking here means a reopened dialog never shows earlier entries.
		oldPassword.setText("");
		newPassword.setText("");
		confirmPassword.setText("");
		JPanel passwordPanel = new JPanel();
			passwordPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
			JPanel passwordLabels = new JPanel();
				passwordLabels.setLayout(new GridLayout(3, 0, 0, 14));
				passwordLabels.add(new JLabel("Old password: "));
				passwordLabels.add(new JLabel("New password: "));
				passwordLabels.add(new JLabel("Confirm: "));
			JPanel passwordFields = new JPanel();
				passwordFields.setLayout(new GridLayout(3, 0, 0, 10));
				passwordFields.add(oldPassword);
				passwordFields.add(newPassword);
				passwordFields.add(confirmPassword);
			passwordPanel.add(passwordLabels);
			passwordPanel.add(passwordFields);
		passwordPanel.setBorder(new EtchedBorder());
		return passwordPanel;
	} //- setupPasswordPanel
	//---------------------------------------------------------
	private JPanel logonDialogControl() {
		login.setPreferredSize(new Dimension(65, 25));
		exit.setPreferredSize(new Dimension(65, 25));
		JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 5));
				buttonsPanel.add(login);
				buttonsPanel.add(exit);
		return buttonsPanel;
	} //- logonDialogControl
	//---------------------------------------------------------
	private JPanel passwordDialogControl() {
		okay.setPreferredSize(new Dimension(75, 25));
		cancel.setPreferredSize(new Dimension(75, 25));
		JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 8, 5));
				buttonsPanel.add(okay);
				buttonsPanel.add(cancel);
		return buttonsPanel;
	} //- passwordDialogControl
	//=========================================================
	// Dialog actions
	//=========================================================
	private void loginAction() {
		// On success the dialog closes with value 1; on any failure the message is shown, the
		// value is set to 0 and the dialog stays open for another try.
		try {
			login();
			setLogonValue(1);
			logonDialog.dispose();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
										"Login Error",
										JOptionPane.ERROR_MESSAGE);
 			setLogonValue(0);
		} //- try
	} //- loginAction
	//---------------------------------------------------------
	private void login() throws Exception {
		// Empty input is rejected before any database work, and focus moves to the empty field.
		if (userID.getText().equals("") ) {
			userID.requestFocus();
			throw new Exception("Enter a user ID");
		} else if (password.getPassword().length == 0 ) {
			password.requestFocus();
			throw new Exception("Enter a password");
		} //- if
		// Wait cursor for the database work; every failing path below restores the default cursor
		// before rethrowing.
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Retrieve the password
		String enteredPassword = new String(password.getPassword(), 0, password.getPassword().length);
		try {
			// The user ID is upper-cased for the lookup, while the password is passed exactly as
			// typed.
			checkUserLogon(userID.getText().toUpperCase(), enteredPassword);
		} catch (Exception e) {
			password.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		} //- try
		// Non-superusers get their type loaded and a login row inserted; if either fails, the
		// logon fails.
		if (! systemAdministrator) {
			try {
				checkUserType();
				userActivity();
			} catch (Exception e) {
				Params.frame.setCursor(Cursor.getDefaultCursor());
				throw e;
			} //- try
		} else {
			Params.navigation.userType.setText("Superuser");
		} //- if
		// Set the global userID and userName
		Params.userID = userID.getText();
		// Params.userID and the navigation label receive the user ID as typed, not upper-cased,
		// unlike the database lookups above.
		Params.userName = userName;
		Params.navigation.userId.setText(" " + userID.getText());
		// Check if changing password for new user
		if (enteredPassword.equalsIgnoreCase(newUserPassword)) {
			// The default password matches in any case, so "password" or "Password" also forces a
			// change here.
			JOptionPane.showMessageDialog(Params.frame,
											"Setup A New Password",
											"New User",
											JOptionPane.INFORMATION_MESSAGE);
			changePassword(userID.getText().toUpperCase() );
			// A cancelled change fails the logon; the activity row and the Params values set above
			// are already in place when this throws.
			if (getChangePasswordValue() == 0) { 
				Params.frame.setCursor(Cursor.getDefaultCursor());
				throw new Exception("A New Password Must Be Setup");
			} //- if
		} //- if
		Params.frame.setCursor(Cursor.getDefaultCursor());
	} //- login
	//---------------------------------------------------------
	private void checkUserLogon(String userID, String enteredPassword) throws Exception {
		// Starts empty so that a user ID with no tblUser row reaches the "Invalid User ID" check
		// below.
		String userPassword = new String();
		// Prepare and execute the sql statement
		String query = " select UserName,"
					 + "\t Password"
					 + " from   tblUser"
					 + " where  UserID = ?";
		try {
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setString(1, userID);
			ResultSet rs = ps.executeQuery();
				// Only the first matching row is read; both columns are trimmed, so a stored " abc
				// " is compared as "abc".
				while (rs.next()) {
					userName = rs.getString(1);
					userPassword = rs.getString(2);
					if (userName != null) {
						userName = userName.trim();
					} //- if
					if (userPassword != null) {
						userPassword = userPassword.trim();
					} //- if
					break;
				} //- while
			rs.close();
			ps.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
								+ " Database error code:" + ex.getErrorCode());
		} //- try
		// An empty stored password counts as an unknown user, and focus moves back to the user ID
		// field.
		if (userPassword.equals("") ) {
			this.userID.requestFocus();
			throw new Exception("Invalid User ID");
		} //- if
		// The stored value goes through Crypto.decrypt and is compared ignoring case, so an
		// entered "Secret" matches a stored "SECRET".
		String storedPassword = Crypto.decrypt(userPassword);
		if (! enteredPassword.equalsIgnoreCase(storedPassword)) {
			throw new Exception("Invalid Password");
		} //- if
	} //- checkUserLogon
	//---------------------------------------------------------
	private void checkUserType() throws Exception {
		// Prepare and execute the sql statement
		String query = " select tblUserType.ID,"
					 + "        tblUserType.Name"
					 + " from   tblUser"
					 + " left join tblUserType on\t tblUser.UserTypeID = tblUserType.ID"
					 + " where  UserID = ?";
		try {
			// The left join returns a row even when the user has no type: getInt then gives 0 and
			// the name is null. With no row at all, the Params type values stay unchanged.
			int userTypeID;
			String userType;
			PreparedStatement ps = Params.db.prepareStatement(query);
			ps.setString(1, userID.getText().toUpperCase());
			ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					userTypeID = rs.getInt(1);
					userType = rs.getString(2);
					Params.userType = userType;
					Params.navigation.userType.setText(" " + userType);
					Params.userTypeID = userTypeID;
					break;
				} //- while
			rs.close();
			ps.close();
		} catch (SQLException ex) {
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
												+ " Database error code:" + ex.getErrorCode());
		} //- try
	} //- checkUserType
	//=========================================================
	// This records who logged in & when
	//=========================================================
	private void userActivity() throws Exception {
		// Records one login: the current time is inserted with the upper-cased user ID, and
		// logoutUser later fills in Logout.
		LightDateTimeField currentTime = new LightDateTimeField();
			currentTime.setDisplayFormat(Params.dateTimeFormat,
										 Params.dateDelimiter,
										 Params.timeDelimiter,
										 Params.dateTimeDBFormat);
			currentTime.setDateTime(Params.getCurrentTime());
		
		// The time is written into the SQL text in database format, and only the user ID is bound.
		String insert = " insert into tblUserActivity"
					   + "   (UserID,"
					   + "    Logon)"
					   + " values (?"
					   + "," + currentTime.getDBDateTime() + ")";
		try {
			PreparedStatement ps = Params.db.prepareStatement(insert);
			ps.setString(1, userID.getText().toUpperCase());
			ps.executeUpdate();
			ps.close();
			Params.db.commit();
		} catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException e) {}
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
												+ " Database error code:" + ex.getErrorCode());
		} //- try
	} //- userActivity
	//=========================================================
	// Change password dialog actions
	//=========================================================
	private void changePasswordAction() {
		// On success the dialog closes with value 1; on failure the value is 0 and the error is
		// shown while the dialog stays open.
		try {
			changeUsersPassword();
			setChangePasswordValue(1);
			changePasswordDialog.dispose();
		} catch (Exception e) {
			setChangePasswordValue(0);
			JOptionPane.showMessageDialog(Params.frame, e.getMessage(),
										"Error",
										JOptionPane.ERROR_MESSAGE);
		} //- try
	} //- changePasswordAction
	//---------------------------------------------------------
	private void changeUsersPassword() throws Exception {
		// Each empty field is reported in turn, with focus moved to the first empty one.
		if (oldPassword.getPassword().length == 0) {
			oldPassword.requestFocus();
			throw new Exception("Enter your current password");
		} else if (newPassword.getPassword().length == 0) {
			newPassword.requestFocus();
			throw new Exception("Enter a new password");
		} else if (confirmPassword.getPassword().length == 0) {
			confirmPassword.requestFocus();
			throw new Exception("Re-enter the new password");
		} //- if
		// Retrieve the old password
		String enteredOldPassword = new String(oldPassword.getPassword(), 0,
												oldPassword.getPassword().length).toUpperCase();
		// Retrieve the new password
		String enteredNewPassword = new String(newPassword.getPassword(), 0,
												newPassword.getPassword().length).toUpperCase();
		// Retrieve the confirmed password
		String enteredConfirmPassword = new String(confirmPassword.getPassword(), 0,
													confirmPassword.getPassword().length).toUpperCase();
		// All three entries are upper-cased above, so a new password of "MyPass" is stored as
		// "MYPASS"; the case-insensitive comparison at logon still accepts "mypass".
		Params.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The old password is verified against logonUserID through the same check used at
			// logon, which also refreshes userName.
			checkUserLogon(logonUserID, enteredOldPassword);
		} catch (Exception e) {
			oldPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw e;
		} //- try
		// Check if new password matches with confirmed password
		if (! enteredNewPassword.equalsIgnoreCase(enteredConfirmPassword) ) {
			// A mismatch between the new and confirmed entries moves focus to the confirm field.
			confirmPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw new Exception("The passwords do not match");
		} //- if
		// Check if attempt to use default password
		if (enteredNewPassword.equalsIgnoreCase(newUserPassword) ) {
			// The default new-user password is refused as a new one, so a new user cannot keep it.
			newPassword.requestFocus();
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw new Exception("Invalid password");
		} //- if
		// Encrypt and store the new password
		String changedPassword = Crypto.encrypt(enteredNewPassword);
		// Both the encrypted password and the user ID are bound parameters; the change is
		// committed, or rolled back on SQLException.
		String update = " update tblUser"
					  + " set\t Password = ?"
					  + " where\t UserID = ?";
		try {
			PreparedStatement ps = Params.db.prepareStatement(update);
			ps.setString(1, changedPassword);
			ps.setString(2, logonUserID);
			ps.executeUpdate();
			ps.close();
			Params.db.commit();
		} catch (SQLException ex) {
			try {Params.db.rollback();} catch (SQLException e) {}
			Params.frame.setCursor(Cursor.getDefaultCursor());
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "]"
												+ " Database error code:" + ex.getErrorCode());
		} //- try
		// The cursor is restored here on success; the failure paths above restore it themselves.
		Params.frame.setCursor(Cursor.getDefaultCursor());
	} //- changeUsersPassword
	//=========================================================
	// Methods to set / get the logonReturnValue
	//=========================================================
	private void setLogonValue(int value) {
		// The value is 1 after a successful login and 0 after Exit or a failed attempt; logonUser
		// reads it once the modal dialog closes.
		logonReturnValue = value;
	} //- setLogonValue
	//---------------------------------------------------------
	private int getLogonValue() {
		return logonReturnValue;
	} //- getLogonValue
	//=========================================================
	// Methods to set / get the changePasswordReturnValue
	//=========================================================
	private void setChangePasswordValue(int value) {
		// login reads this after the forced change dialog closes: 1 when a new password was saved,
		// 0 when the user cancelled or the last attempt failed.
		changePasswordReturnValue = value;
	} //- setChangePasswordValue
	//---------------------------------------------------------
	private int getChangePasswordValue() {
		return changePasswordReturnValue;
	} //- getChangePasswordValue
	//=========================================================
	public String getUserID() {
		// Returns the field text as typed, without the upper-casing used for database lookups.
		return userID.getText();
	} //- getUserID
	//=========================================================
} //- class Logon
