/*
 * Holds one product's identity and two lists of per-month totals, one for the current period and
 * one named for a previous period. Totals are found by linear search on month and year: set
 * replaces and add accumulates on the first match only, and lookups return 0 when nothing matches.
 * Writes to a month that is not in the list are silently dropped. A list must therefore be filled
 * with entries first, for example by the date-range constructor, which creates one zero entry for
 * each calendar month from fromDate up to toDate.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;

import java.util.Calendar;
import java.util.Vector;

class ProductSalesMonthlyTotals {

    private long productID;
    private String productDescription;
    private long productCategoryID;
    private String productCategory;
    /**
     * Entries are MonthTotal objects keyed by month and year; when built by the date constructor
     * the month is the zero-based Calendar.MONTH value, so January is 0.
     */
    private Vector<MonthTotal> monthlyTotals = new Vector<MonthTotal>();
    private Vector<MonthTotal> prevMonthlyTotals = new Vector<MonthTotal>();

    ProductSalesMonthlyTotals() {
    }

    ProductSalesMonthlyTotals(long productID, String productDescription, long productCategoryID, String productCategory) {
        this.productID = productID;
        this.productDescription = productDescription;
        this.productCategoryID = productCategoryID;
        this.productCategory = productCategory;
    }

    /**
     * Stores the given vectors themselves, so later set and add calls also change the caller's
     * vectors.
     */
    ProductSalesMonthlyTotals(long productID, String productDescription, long productCategoryID, String productCategory, Vector<MonthTotal> monthlyTotals, Vector<MonthTotal> prevMonthlyTotals) {
        this.productID = productID;
        this.productDescription = productDescription;
        this.productCategoryID = productCategoryID;
        this.productCategory = productCategory;
        this.monthlyTotals = monthlyTotals;
        this.prevMonthlyTotals = prevMonthlyTotals;
    }

    /**
     * The previous-period list stays empty here, so setPrevMonthlyTotal and addPrevMonthlyTotal do
     * nothing until setPrevMonthlyTotals supplies entries.
     */
    ProductSalesMonthlyTotals(long productID, String productDescription, long productCategoryID, String productCategory, LightDateField fromDate, LightDateField toDate) {
        this.productID = productID;
        this.productDescription = productDescription;
        this.productCategoryID = productCategoryID;
        this.productCategory = productCategory;

        // Starts from the current moment, then overwrites the date with fromDate's day, month and
        // year and sets the hour, minute, second and millisecond fields to 0.
        Calendar dt = Calendar.getInstance();

        dt.set(Calendar.DATE, fromDate.getDate().get(Calendar.DATE));
        dt.set(Calendar.MONTH, fromDate.getDate().get(Calendar.MONTH));
        dt.set(Calendar.YEAR, fromDate.getDate().get(Calendar.YEAR));
        dt.set(Calendar.HOUR, 0);
        dt.set(Calendar.MINUTE, 0);
        dt.set(Calendar.SECOND, 0);
        dt.set(Calendar.MILLISECOND, 0);

        // -1 marks that no day has been visited yet, so the first day emits nothing.
        int currentMonth = -1;
        int currentYear = -1;

        // one zero total per month between the two dates
        while (dt.before(toDate.getDate())) {
            // Emits a month when the day walk crosses into a new month or year, using the previous
            // day's values. For example, walking from 30 Jan to 1 Mar adds January (0) on reaching
            // 1 Feb and February (1) on reaching 1 Mar.
            if ((dt.get(Calendar.MONTH) != currentMonth && currentMonth != -1) || (dt.get(Calendar.YEAR) != currentYear && currentYear != -1)) {
                monthlyTotals.addElement(new MonthTotal(currentMonth, currentYear, 0.0F));
            }
            currentMonth = dt.get(Calendar.MONTH);
            currentYear = dt.get(Calendar.YEAR);
            dt.add(Calendar.DATE, 1);
        }

        // Adds the month of the last visited day, March in the example above; if fromDate was not
        // before toDate, the loop never ran and the list stays empty.
        if (currentMonth != -1 && currentYear != -1) {
            monthlyTotals.addElement(new MonthTotal(currentMonth, currentYear, 0.0F));
        }
    }

    public void setProductID(long productID) {
        this.productID = productID;
    }

    public long getProductID() {
        return productID;
    }

    public void setProductName(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductName() {
        return productDescription;
    }

    public void setProductCategoryID(long productCategoryID) {
        this.productCategoryID = productCategoryID;
    }

    public long getProductCategoryID() {
        return productCategoryID;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setMonthlyTotals(Vector<MonthTotal> monthlyTotals) {
        this.monthlyTotals = monthlyTotals;
    }

    public void setPrevMonthlyTotals(Vector<MonthTotal> prevMonthlyTotals) {
        this.prevMonthlyTotals = prevMonthlyTotals;
    }

    public Vector<MonthTotal> getMonthlyTotals() {
        return monthlyTotals;
    }

    public Vector<MonthTotal> getPrevMonthlyTotals() {
        return prevMonthlyTotals;
    }

    /**
     * Replaces the total of the first entry matching month and year; nothing changes when there is
     * no match.
     */
    public void setMonthlyTotal(int month, int year, float total) {
        for (int i = 0; i < monthlyTotals.size(); i++) {
            MonthTotal tot = monthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                tot.setTotal(total);
                break;
            }
        }
    }

    public void setPrevMonthlyTotal(int month, int year, float total) {
        for (int i = 0; i < prevMonthlyTotals.size(); i++) {
            MonthTotal tot = prevMonthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                tot.setTotal(total);
                break;
            }
        }
    }

    /**
     * Adds to the existing total; e.g. adding 12.5 and then 7.5 to the same month leaves 20.0.
     */
    public void addMonthlyTotal(int month, int year, float total) {
        for (int i = 0; i < monthlyTotals.size(); i++) {
            MonthTotal tot = monthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                tot.setTotal(tot.getTotal()+total);
                break;
            }
        }
    }

    public void addPrevMonthlyTotal(int month, int year, float total) {
        for (int i = 0; i < prevMonthlyTotals.size(); i++) {
            MonthTotal tot = prevMonthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                tot.setTotal(tot.getTotal()+total);
                break;
            }
        }    
    }

    /**
     * Returns 0 both for a zero entry and for a month absent from the list.
     */
    public float getMonthlyTotal(int month, int year) {
        float total = 0;
        for (int i = 0; i < monthlyTotals.size(); i++) {
            MonthTotal tot = monthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                total = tot.getTotal();
                break;
            }
        }
        return total;
    }

    public float getPrevMonthlyTotal(int month, int year) {
        float total = 0;
        for (int i = 0; i < prevMonthlyTotals.size(); i++) {
            MonthTotal tot = prevMonthlyTotals.elementAt(i);
            if (tot.getMonth() == month && tot.getYear() == year) {
                total = tot.getTotal();
                break;
            }
        }
        return total;
    }

    /**
     * Sums every entry as a float; an empty list gives 0.
     */
    public float getTotal() {
        float total = 0;
        for (int i = 0; i < monthlyTotals.size(); i++) {
            MonthTotal tot = monthlyTotals.elementAt(i);
            total += tot.getTotal();
        }
        return total;
    }

    public float getPrevTotal() {
        float total = 0;
        for (int i = 0; i < prevMonthlyTotals.size(); i++) {
            MonthTotal tot = prevMonthlyTotals.elementAt(i);
            total += tot.getTotal();
        }
        return total;
    }
}
