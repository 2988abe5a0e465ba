/*
 * Prints one block of address lines onto a label sheet, either into every label position or into a
 * single chosen row and column. drawReport, invoked through Report with a graphics context, sets
 * the label font. For each target label it takes the label's origin from AddressLabelSheet and
 * draws the lines downward from it.
 */
package com.welrira.hsl;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

class AddressLabelReport extends Report {

    private AddressLabelSheet sheet;
    private boolean fullPage;
    private int selectedRow;
    private int selectedColumn;
    private Font labelFont;
    private Vector addressLines;

    AddressLabelReport(AddressLabelSheet sheet, boolean fullPage, int selectedRow, int selectedColumn, Font labelFont, Vector addressLines) {

        this.sheet = sheet;
        this.fullPage = fullPage;
        this.selectedRow = selectedRow;
        this.selectedColumn = selectedColumn;
        this.labelFont = labelFont;
        this.addressLines = addressLines;

        // Line spacing equals the font's point size, so a 10-point font puts baselines 10 points
        // apart.
        lineSpacing = this.labelFont.getSize();
    }

    @Override
    protected void drawReport(Graphics2D g2, int pageNumber) {

        g2.setFont(labelFont);

        if (fullPage) {

            int numberOfRows = sheet.getNumberOfRows();
            int numberOfColumns = sheet.getNumberOfColumns();

            // Rows and columns run from 1 because AddressLabelSheet subtracts one before computing
            // offsets.
            for (int row = 1; row <= numberOfRows; row++) {

                for (int column = 1; column <= numberOfColumns; column++) {

                    // Text starts 10 points in and 20 points down from the label origin;
                    // TextLayout.draw positions by baseline, so the 20 keeps the first line below
                    // the label's top edge.
                    Xorigin = sheet.getLabelXOrigin(row, column) + 10;
                    Yorigin = sheet.getLabelYOrigin(row, column) + 20;

                    int currLine = Yorigin;

                    for (int i = 0; i < addressLines.size(); i++) {

                        TextLayout addressLine = (TextLayout) addressLines.elementAt(i);

                        // Null entries are skipped without advancing currLine, so they leave no
                        // blank line.
                        if (addressLine != null) {

                            addressLine.draw(g2, Xorigin, currLine);
                            currLine += lineSpacing;
                        }
                    }
                }
            }

        } else {

            Xorigin = sheet.getLabelXOrigin(selectedRow, selectedColumn) + 10;
            Yorigin = sheet.getLabelYOrigin(selectedRow, selectedColumn) + 20;

            int currLine = Yorigin;

            for (int i = 0; i < addressLines.size(); i++) {

                TextLayout addressLine = (TextLayout) addressLines.elementAt(i);

                if (addressLine != null) {

                    addressLine.draw(g2, Xorigin, currLine);
                    currLine += lineSpacing;
                }
            }
        }
    }
}
