/*
 * Holds a label sheet's layout in inches and returns it in printer points, multiplying each stored
 * length by 72 in its getter. The setters store raw values unchanged, so a margin set as 0.5 reads
 * back as 36. getLabelXOrigin and getLabelYOrigin turn a 1-based label position into the point
 * offset of that label's origin, which AddressLabelReport uses to place text.
 */
package com.welrira.hsl;

class AddressLabelSheet {

    private int numberOfRows;
    private int numberOfColumns;
    private float topMargin;
    private float bottomMargin;
    private float leftMargin;
    private float rightMargin;
    private float labelHeight;
    private float labelWidth;
    private float labelHorizontalSpacing;
    private float labelVerticalSpacing;
    private float dpi = 72.0F; // 1 inch = 72 points, 72 Dots Per Inch

    /**
     * Leaves every count and length at zero until the setters fill them in.
     */
    AddressLabelSheet() {
    }

    AddressLabelSheet(int numberOfRows, int numberOfColumns, float topMargin, float bottomMargin, float leftMargin, float rightMargin, float labelHeight, float labelWidth, float labelHorizontalSpacing, float labelVerticalSpacing) {

        this.numberOfRows = numberOfRows;
        this.numberOfColumns = numberOfColumns;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
        this.labelHeight = labelHeight;
        this.labelWidth = labelWidth;
        this.labelHorizontalSpacing = labelHorizontalSpacing;
        this.labelVerticalSpacing = labelVerticalSpacing;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfColumns(int numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
    }

    public int getNumberOfColumns() {
        return numberOfColumns;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getTopMargin() {
        return topMargin * dpi;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public float getBottomMargin() {
        return bottomMargin * dpi;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public float getLeftMargin() {
        return leftMargin * dpi;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    public float getRightMargin() {
        return rightMargin * dpi;
    }

    public void setLabelHeight(float labelHeight) {
        this.labelHeight = labelHeight;
    }

    public float getLabelHeight() {
        return labelHeight * dpi;
    }

    public void setLabelWidth(float labelWidth) {
        this.labelWidth = labelWidth;
    }

    public float getLabelWidth() {
        return labelWidth * dpi;
    }

    public void setLabelHorizontalSpacing(float labelHorizontalSpacing) {
        this.labelHorizontalSpacing = labelHorizontalSpacing;
    }

    public float getLabelHorizontalSpacing() {
        return labelHorizontalSpacing * dpi;
    }

    public void setLabelVerticalSpacing(float labelVerticalSpacing) {
        this.labelVerticalSpacing = labelVerticalSpacing;
    }

    public float getLabelVerticalSpacing() {
        return labelVerticalSpacing * dpi;
    }

    /**
     * The result is left margin plus horizontal pitch times the zero-based column, and label width
     * does not enter the sum. For example, a 0.25 in margin and 2.75 in spacing at column 3 give
     * 18 + 198*2 = 414 points. Each += on the int truncates the float sum.
     */
    public int getLabelXOrigin(int row, int column) {

        column--; // We need the column as a zero-based index
        int xOrigin = 0;

        xOrigin += getLeftMargin();
        xOrigin += (getLabelHorizontalSpacing() * column);

        return xOrigin;
    }

    /**
     * Vertical counterpart: top margin plus vertical pitch times the zero-based row. For example,
     * 0.5 in and 1.0 in at row 2 give 36 + 72 = 108 points.
     */
    public int getLabelYOrigin(int row, int column) {

        row--; // We need the row as a zero-based index
        int yOrigin = 0;

        yOrigin += getTopMargin();
        yOrigin += (getLabelVerticalSpacing() * row);

        return yOrigin;
    }
}
