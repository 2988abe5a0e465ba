/*
 * Renders a cell's String value as HTML in a JEditorPane wrapped in a scroll pane, which is
 * returned as the renderer component and reused for every cell. Each call sets colors, font and
 * border from the table state, turns newlines into line break tags, wraps the result in a fixed
 * HTML body and font, and moves the caret back to the start.
 */
package com.welrira.utils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class MultiLineHTMLCellRenderer implements TableCellRenderer{

	private JEditorPane ta;
    private JScrollPane scrollPane;
    /**
     * Together with the table's own editability check, decides whether a focused cell gets the
     * focus colors.
     */
    private boolean editable = true;
    /**
     * Read only in the constructors, where it picks a vertical scroll bar that is either always
     * shown or never shown.
     */
    private boolean showScrollbar = true;
    
    /**
     * Editable, with the scroll bar always shown.
     */
    public MultiLineHTMLCellRenderer(){
    	this.editable = true;
    	this.showScrollbar = true;
    	
    	ta = new JEditorPane();
    	ta.setContentType("text/html");
		ta.setOpaque(true);
    	scrollPane = new JScrollPane(ta);
    	scrollPane.setBorder(BorderFactory.createEmptyBorder());
    	
    	if(showScrollbar)
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	else
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
    
    public MultiLineHTMLCellRenderer(boolean editable){
    	this.editable = editable;
    	this.showScrollbar = true;
    	
    	ta = new JEditorPane();
    	ta.setContentType("text/html");
		ta.setOpaque(true);
    	scrollPane = new JScrollPane(ta);
    	scrollPane.setBorder(BorderFactory.createEmptyBorder());
    	
    	if(showScrollbar)
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	else
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
    
    public MultiLineHTMLCellRenderer(boolean editable,boolean showScrollbar){
    	this.editable = editable;
    	this.showScrollbar = showScrollbar;
    	
    	ta = new JEditorPane();
    	ta.setContentType("text/html");
		ta.setOpaque(true);
    	scrollPane = new JScrollPane(ta);
    	scrollPane.setBorder(BorderFactory.createEmptyBorder());
    	
    	if(showScrollbar)
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    	else
    		scrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
	
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
       
		if (isSelected){
	          ta.setForeground(table.getSelectionForeground());
	          ta.setBackground(table.getSelectionBackground());
	      }else{
	          ta.setForeground(table.getForeground());
	          ta.setBackground(table.getBackground());
	      }
	      
	      ta.setFont(table.getFont());
	     
	      // A focused cell gets a blue line border only when it is also selected; the look and
	      // feel focus colors apply when the table reports the cell editable and editable is set,
	      // replacing the colors chosen above.
	      if(hasFocus){
	    	  if (isSelected)
	    		  ta.setBorder(BorderFactory.createLineBorder(Color.blue));
	           
	           if (table.isCellEditable(row, column) && editable){
	               ta.setForeground(UIManager.getColor("Table.focusCellForeground"));
	               ta.setBackground(UIManager.getColor("Table.focusCellBackground"));
	           }
	       } 
	      else {
	           // Unfocused cells get an empty border of 1 pixel top and bottom and 2 pixels at the
	           // sides.
	           ta.setBorder(new EmptyBorder(1,2,1,2));
	       }
	       
	      // A null value renders as an empty body; any other value must be a String. For example
	      // "a", newline, "b" becomes a<br>b, so the line break survives HTML layout.
	      String val = "";
	      if (value != null)
	    	  val = brStringFormat((String)value, false);
	      
	      ta.setText("<html><body><font face=dialog size=3>"+val+"</font></body></html>");
	      
	      // Caret at the start keeps the view scrolled to the top.
	      ta.setCaretPosition(0);
	      
	       return scrollPane;
    }
	
	public void setToolTipText(String text){
		ta.setToolTipText(text);
		scrollPane.setToolTipText(text);
  }
	
	/**
	 * Copies text character by character, writing <br> for each newline; with cdata true the
	 * result is wrapped in a CDATA section, and null comes back as null.
	 */
	private String brStringFormat(String text, boolean cdata) {
	  if (text == null) 
	       return(text);
	  
	  String retvalue = text;
	  StringBuffer hold = new StringBuffer();
	  char c;
	  for (int i = 0; i < text.length(); i++) {
	       if ((c = text.charAt(i)) == '\n')
	            hold.append("<br>");
	       else
	            hold.append(c);
	  }
	  retvalue = hold.toString();
	  if (cdata) {
	       retvalue="<![CDATA[" + retvalue + "]]>";
	  }
	  return(retvalue);
	}

}
