/*
 * Draws a list of prepared address lines onto a sheet of labels, one page at a time, with the
 * first page starting at a chosen row and column. The constructor counts the labels that fit on
 * page one from that offset and derives the page count from it. drawReport, given a zero-based
 * page number, works out that page's first address, then draws label after label until the page or
 * the address list runs out.
 */
package com.welrira.hsl;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.util.Vector;

  class MultiAddressLabelReport extends Report
  {
    private AddressLabelSheet sheet;

    private int offsetRow;
    private int offsetColumn;

    private Font labelFont;
    private Vector addresses;

    private int numberOfRows;
    private int numberOfColumns;

    private int labelsPerPage;

    private int page1LabelsPerPage;

    MultiAddressLabelReport(AddressLabelSheet sheet,
                            int offsetRow,
                            int offsetColumn,
                            Font labelFont,
                            Vector addresses)
    {
      this.sheet = sheet;
      this.offsetRow = offsetRow;
      this.offsetColumn = offsetColumn;
      this.labelFont = labelFont;
      this.addresses = addresses;

      // Line spacing is the font's point size, so a 10-point font moves each address line down 10
      // units.
      this.lineSpacing = this.labelFont.getSize();

      numberOfRows = this.sheet.getNumberOfRows();
      numberOfColumns = this.sheet.getNumberOfColumns();

      labelsPerPage = numberOfRows * numberOfColumns;

      page1LabelsPerPage = 0;

      // On a 3-row, 2-column sheet with offset row 2 and column 2, row 2 counts 1 label and row 3
      // counts 2, so page one holds 3. The loop resets the parameter offsetColumn, not the field,
      // so drawReport still sees the original column.
      for (int row=offsetRow; row<=numberOfRows; row++)
      {
        for (int column=offsetColumn; column<=numberOfColumns; column++)
          page1LabelsPerPage ++;

        offsetColumn = 1;
      }

      numPages = 1;

      if (this.addresses.size() > page1LabelsPerPage)
      {
        // With 10 addresses, 3 on page one and 6 per page, 7 remain, and (7 + 5) / 6 = 2 gives 3
        // pages in all.
        int numAddr = this.addresses.size() - page1LabelsPerPage;

        // round up so a full last page does not add an empty extra page
        numPages += (numAddr + labelsPerPage - 1) / labelsPerPage;
      }
    }

    protected void drawReport(Graphics2D g2,int pageNumber)
    {
      g2.setFont(labelFont);

      int label = 0;

      int firstRow;
      int firstColumn;

      firstRow = 1;
      firstColumn = 1;

      // Only page 0 starts at the offsets; page n starts at address page1LabelsPerPage + (n - 1) *
      // labelsPerPage, e.g. page 2 starts at 3 + 6 = 9.
      if (pageNumber == 0)
      {
        firstRow = offsetRow;
        firstColumn = offsetColumn;
      }
      else
        label = page1LabelsPerPage + (pageNumber - 1) * labelsPerPage;

      for (int row=firstRow; row<=numberOfRows; row++)
      {
        for (int column=firstColumn; column<=numberOfColumns; column++)
        {
          Vector addressLines = (Vector)addresses.elementAt(label);

          Xorigin = sheet.getLabelXOrigin(row,column) + 10;
          Yorigin = sheet.getLabelYOrigin(row,column) + 20;

          int currLine = Yorigin;

          for (int i=0; i<addressLines.size(); i++)
          {
            TextLayout addressLine = (TextLayout)addressLines.elementAt(i);

            // Null lines are skipped without moving down, so they leave no blank gap on the label.
            if (addressLine != null)
            {
              addressLine.draw(g2, Xorigin, currLine);

              currLine += lineSpacing;
            }
          }

          label ++;

          // Drawing stops as soon as the last address has been placed, which leaves the rest of
          // the final page empty.
          if (label >= addresses.size())
            return;
        }

        firstColumn = 1;
      }
    }
  }
