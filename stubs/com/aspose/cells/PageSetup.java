package com.aspose.cells;

/**
 * Stand-in for Aspose.Cells' PageSetup: records the paper size (inches) and the margins
 * (set in cm, or in inches with the ...Inch setters), kept here in inches.
 */
public class PageSetup {

    private static final double CM_PER_INCH = 2.54;

    private double paperWidthInch;
    private double paperHeightInch;
    private double topMarginInch;
    private double bottomMarginInch;
    private double leftMarginInch;
    private double rightMarginInch;

    /** 0 is a custom size, the one customPaperSize gives; the only one the conversion uses. */
    public void setPaperSize(int paperSize) {
    }

    public void customPaperSize(double widthInch, double heightInch) {
        this.paperWidthInch = widthInch;
        this.paperHeightInch = heightInch;
    }

    public void setTopMargin(double cm) {
        this.topMarginInch = cm / CM_PER_INCH;
    }

    public void setBottomMargin(double cm) {
        this.bottomMarginInch = cm / CM_PER_INCH;
    }

    public void setLeftMargin(double cm) {
        this.leftMarginInch = cm / CM_PER_INCH;
    }

    public void setRightMargin(double cm) {
        this.rightMarginInch = cm / CM_PER_INCH;
    }

    public void setTopMarginInch(double inch) {
        this.topMarginInch = inch;
    }

    public void setBottomMarginInch(double inch) {
        this.bottomMarginInch = inch;
    }

    public void setLeftMarginInch(double inch) {
        this.leftMarginInch = inch;
    }

    public void setRightMarginInch(double inch) {
        this.rightMarginInch = inch;
    }

    double getPaperWidthInch() {
        return paperWidthInch;
    }

    double getPaperHeightInch() {
        return paperHeightInch;
    }

    double getTopMarginInch() {
        return topMarginInch;
    }

    double getBottomMarginInch() {
        return bottomMarginInch;
    }

    double getLeftMarginInch() {
        return leftMarginInch;
    }

    double getRightMarginInch() {
        return rightMarginInch;
    }
}
