// Stand-in for the Sferyx HTML editor component (the Sferyx library is not available here): a
// JEditorPane editing text/html, in a scroll pane, with a small bold/italic/underline toolbar.
// The stand-in has no menus, source view, status bar or preview browsing, so the settings for
// those change nothing.
package sferyx.administration.editors;

import java.awt.BorderLayout;
import java.awt.event.KeyListener;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLEditor extends JPanel
{
    private final JEditorPane editorPane = new JEditorPane("text/html", "");
    private final JToolBar toolBar = new JToolBar();

    public HTMLEditor()
    {
        super(new BorderLayout());
        toolBar.setFloatable(false);
        toolBar.add(new StyledEditorKit.BoldAction()).setText("B");
        toolBar.add(new StyledEditorKit.ItalicAction()).setText("I");
        toolBar.add(new StyledEditorKit.UnderlineAction()).setText("U");
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    public JEditorPane getInternalJEditorPane()
    {
        return editorPane;
    }

    /** Typing happens in the editor pane, so key listeners go there. */
    public void addKeyListener(KeyListener listener)
    {
        if (editorPane != null)
            editorPane.addKeyListener(listener);
    }

    /** The whole HTML document. */
    public String getContent()
    {
        return editorPane.getText();
    }

    public void setContent(String content)
    {
        editorPane.setText(content);
    }

    /** The HTML between the body tags. */
    public String getBodyContent()
    {
        String content = getContent();
        int start = content.toLowerCase().indexOf("<body");
        int end = content.toLowerCase().lastIndexOf("</body>");
        if (start < 0 || end < 0)
            return content;
        return content.substring(content.indexOf('>', start) + 1, end).trim();
    }

    /** Inserts HTML (or plain text) at the caret. */
    public void insertContent(String content)
    {
        try
        {
            if (content.indexOf('<') < 0)
                editorPane.replaceSelection(content);
            else
                ((HTMLEditorKit) editorPane.getEditorKit()).insertHTML((HTMLDocument) editorPane.getDocument(),
                    editorPane.getCaretPosition(), content, 0, 0, null);
        }
        catch (BadLocationException | IOException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** Prints the document, with the print dialog. */
    public void printFile()
    {
        try
        {
            editorPane.print();
        }
        catch (PrinterException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void setToolBarVisible(boolean visible)
    {
        toolBar.setVisible(visible);
    }

    public void setFormattingToolbarVisible(boolean visible)
    {
        toolBar.setVisible(visible);
    }

    public void setMainMenuVisible(boolean visible)
    {
    }

    public void setRemovedMenus(String menus)
    {
    }

    public void setRemovedToolbarItems(String items)
    {
    }

    public void setSourceEditorVisible(boolean visible)
    {
    }

    public void setStatusBarVisible(boolean visible)
    {
    }

    public void setBrowsingInPreviewEnabled(boolean enabled)
    {
    }
}
