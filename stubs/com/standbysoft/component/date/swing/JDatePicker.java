// Stand-in for the StandbySoft date picker (the StandbySoft date components are not available
// here). A Swing date field: a text field for typing the date, with a button that drops down a
// month calendar. Not editable stops the typing only (the month still chooses); disabled stops both.
// While the user types, the protected dateModel holds the date fields the text
// gives (only those are set); commitEdit (Enter, leaving the field, or stopping a table edit) makes
// the selected date of them, so a subclass can fill in missing fields before calling
// super.commitEdit(). An entry that gives no valid date goes back to the selected date.
package com.standbysoft.component.date.swing;

import com.standbysoft.component.date.event.DateSelectionEvent;
import com.standbysoft.component.date.event.DateSelectionListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

public class JDatePicker extends JPanel
{
    private static final Pattern TOKEN = Pattern.compile("\\d{1,9}|\\p{L}+");

    /** The date fields given by the text being typed; unset fields are those the text does not give. */
    protected Calendar dateModel = Calendar.getInstance();

    private final Field field = new Field();
    private final JButton button = new JButton("...");
    private final List<DateSelectionListener> listeners = new ArrayList<DateSelectionListener>();
    private DateFormat format = DateFormat.getDateInstance();
    private Date selectedDate;
    /** False when the text holds something that is no part of a date, or too many numbers. */
    private boolean valid = true;

    public JDatePicker()
    {
        super(new BorderLayout());
        dateModel.clear();
        add(field, BorderLayout.CENTER);
        button.setMargin(new Insets(0, 2, 0, 2));
        button.setFocusable(false);
        add(button, BorderLayout.EAST);
        setFont(field.getFont());
        field.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                parseText();
            }

            public void removeUpdate(DocumentEvent e)
            {
                parseText();
            }

            public void changedUpdate(DocumentEvent e)
            {
                parseText();
            }
        });
        field.addActionListener(e -> commitEdit());
        field.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (!e.isTemporary())
                    commitEdit();
            }
        });
        button.addActionListener(e -> showCalendar());
    }

    /** Makes the selected date of the typed fields (none typed: no date). */
    public void commitEdit()
    {
        if (field.getText().trim().equals(""))
        {
            setSelectedDate(null);
            return;
        }
        Date date = null;
        if (valid && dateModel.isSet(Calendar.DAY_OF_MONTH) && dateModel.isSet(Calendar.MONTH) && dateModel.isSet(Calendar.YEAR))
        {
            Calendar calendar = (Calendar) dateModel.clone();
            calendar.setLenient(false);
            try
            {
                date = calendar.getTime();
            }
            catch (IllegalArgumentException ex)
            {
                // e.g. 31 February: not a date
            }
        }
        if (date != null)
            setSelectedDate(date);
        else
            showSelectedDate();
    }

    public Date getSelectedDate()
    {
        return selectedDate == null ? null : new Date(selectedDate.getTime());
    }

    /** Sets (null: clears) the date; the listeners hear of it when the date changes. */
    public void setSelectedDate(Date date)
    {
        Date old = selectedDate;
        selectedDate = date == null ? null : new Date(date.getTime());
        showSelectedDate();
        if (!Objects.equals(old, selectedDate))
        {
            DateSelectionEvent event = new DateSelectionEvent(this);
            for (DateSelectionListener listener : new ArrayList<DateSelectionListener>(listeners))
                listener.dateSelectionChanged(event);
        }
    }

    public void addDateSelectionListener(DateSelectionListener listener)
    {
        listeners.add(listener);
    }

    /** The text shown or being typed. */
    public String getText()
    {
        return field.getText();
    }

    /** A java.text.DateFormat style, e.g. DateFormat.SHORT. */
    public void setDateFormat(int style)
    {
        format = DateFormat.getDateInstance(style);
        showSelectedDate();
    }

    /** A SimpleDateFormat pattern, e.g. "dd-MMM-yyyy". */
    public void setDateFormat(String pattern)
    {
        format = new SimpleDateFormat(pattern);
        showSelectedDate();
    }

    public void setEditable(boolean editable)
    {
        field.setEditable(editable);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        button.setEnabled(enabled);
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        if (field != null)
            field.setFont(font);
    }

    // Keys and focus belong to the text field.
    public void addKeyListener(KeyListener listener)
    {
        field.addKeyListener(listener);
    }

    public void requestFocus()
    {
        field.requestFocus();
    }

    public boolean requestFocusInWindow()
    {
        return field.requestFocusInWindow();
    }

    /** A key that a table hands to its editor (as WHEN_FOCUSED) is typed into the text field. */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        if (condition == JComponent.WHEN_FOCUSED)
            return field.processKey(ks, e, pressed);
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    private void showSelectedDate()
    {
        field.setText(selectedDate == null ? "" : format.format(selectedDate));
    }

    /** Fills dateModel from the text: month names as the month, numbers in the order of the format. */
    private void parseText()
    {
        dateModel.clear();
        valid = true;
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        List<String> numbers = new ArrayList<String>();
        Matcher matcher = TOKEN.matcher(field.getText());
        while (matcher.find())
        {
            String token = matcher.group();
            if (Character.isDigit(token.charAt(0)))
                numbers.add(token);
            else if (indexOf(token, symbols.getWeekdays(), symbols.getShortWeekdays()) < 0)
            {
                int month = indexOf(token, symbols.getMonths(), symbols.getShortMonths());
                if (month < 0 || dateModel.isSet(Calendar.MONTH))
                {
                    valid = false;
                    return;
                }
                dateModel.set(Calendar.MONTH, month);
            }
        }
        String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "dd/MM/yyyy";
        for (int calendarField : fieldOrder(pattern))
        {
            if (numbers.isEmpty())
                break;
            if (calendarField == Calendar.MONTH && dateModel.isSet(Calendar.MONTH))
                continue;
            String number = numbers.remove(0);
            int value = Integer.parseInt(number);
            if (calendarField == Calendar.MONTH)
                value--;
            if (calendarField == Calendar.YEAR && number.length() <= 2)
                value += 2000;
            dateModel.set(calendarField, value);
        }
        valid = numbers.isEmpty();
    }

    /** Day, month and year in the order the pattern gives them. */
    private static List<Integer> fieldOrder(String pattern)
    {
        List<Integer> order = new ArrayList<Integer>();
        boolean quoted = false;
        for (char c : pattern.toCharArray())
        {
            int calendarField = c == 'd' ? Calendar.DAY_OF_MONTH : c == 'M' || c == 'L' ? Calendar.MONTH : c == 'y' || c == 'u' ? Calendar.YEAR : -1;
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && calendarField >= 0 && !order.contains(calendarField))
                order.add(calendarField);
        }
        return order;
    }

    /** Index of the name (whole, or the first three or more letters of a long name), or -1. */
    private static int indexOf(String token, String[] names, String[] shortNames)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (names[i].length() > 0 && (token.equalsIgnoreCase(shortNames[i].replace(".", ""))
                || (token.length() >= 3 && names[i].toLowerCase().startsWith(token.toLowerCase()))))
                return i;
        }
        return -1;
    }

    private void showCalendar()
    {
        commitEdit();
        JPopupMenu popup = new JPopupMenu();
        popup.add(new MonthPanel(popup));
        popup.show(this, 0, getHeight());
    }

    /** The drop-down month: a button a day, with the previous and next month. */
    private class MonthPanel extends JPanel
    {
        private final JPopupMenu popup;
        private final Calendar month = Calendar.getInstance();
        private final JLabel title = new JLabel("", SwingConstants.CENTER);
        private final JPanel days = new JPanel(new GridLayout(0, 7));

        MonthPanel(JPopupMenu popup)
        {
            super(new BorderLayout());
            this.popup = popup;
            if (selectedDate != null)
                month.setTime(selectedDate);
            month.set(Calendar.DAY_OF_MONTH, 1);
            JButton previous = new JButton("<");
            JButton next = new JButton(">");
            previous.addActionListener(e -> turn(-1));
            next.addActionListener(e -> turn(1));
            JPanel top = new JPanel(new BorderLayout());
            top.add(previous, BorderLayout.WEST);
            top.add(title, BorderLayout.CENTER);
            top.add(next, BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            add(days, BorderLayout.CENTER);
            fill();
        }

        private void turn(int months)
        {
            month.add(Calendar.MONTH, months);
            fill();
            popup.pack();
        }

        private void fill()
        {
            title.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
            days.removeAll();
            String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
            for (int i = 0; i < 7; i++)
                days.add(new JLabel(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
            int blanks = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
            for (int i = 0; i < blanks; i++)
                days.add(new JLabel());
            for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++)
            {
                Calendar date = (Calendar) month.clone();
                date.set(Calendar.DAY_OF_MONTH, day);
                JButton button = new JButton(String.valueOf(day));
                button.setMargin(new Insets(1, 1, 1, 1));
                button.addActionListener(e ->
                {
                    popup.setVisible(false);
                    setSelectedDate(date.getTime());
                    field.requestFocusInWindow();
                });
                days.add(button);
            }
            days.revalidate();
            days.repaint();
        }
    }

    /** The text field; lets the picker pass on the keys a table hands to its editor. */
    private static class Field extends JTextField
    {
        boolean processKey(KeyStroke ks, KeyEvent e, boolean pressed)
        {
            return processKeyBinding(ks, e, JComponent.WHEN_FOCUSED, pressed);
        }
    }

    /** A table cell editor for java.util.Date cells that edits with the given picker. */
    public static TableCellEditor createTableCellEditor(JDatePicker picker)
    {
        return new DateCellEditor(picker);
    }

    private static class DateCellEditor extends AbstractCellEditor implements TableCellEditor
    {
        private final JDatePicker picker;

        DateCellEditor(JDatePicker picker)
        {
            this.picker = picker;
        }

        public java.awt.Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            picker.setSelectedDate(value instanceof Date ? (Date) value : null);
            return picker;
        }

        public Object getCellEditorValue()
        {
            return picker.getSelectedDate();
        }

        public boolean stopCellEditing()
        {
            picker.commitEdit();
            return super.stopCellEditing();
        }

        /** A double click starts editing with the mouse, as in a text cell. */
        public boolean isCellEditable(EventObject e)
        {
            return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
        }
    }
}
