/*
 * Holds one customer and product pair with a list of MonthTotal buckets, one per month and year.
 * The date-range constructor creates a zero bucket for each month the range touches. The set, add
 * and get methods find buckets by month and year, and getTotal sums all of them. Buckets are never
 * created by these methods, so totals for a month outside the list are dropped on set or add and
 * read back as zero.
 */
package com.welrira.hsl;

import com.welrira.textfields.LightDateField;

import java.util.Calendar;
import java.util.Vector;

/**
 * Title:        CustomerSalesMonthlyTotals
 * Description:  Individual customer monthly totals for a specific product
 * 
 */

class CustomerSalesMonthlyTotals
{
   private long customerID;
   private String customerName;
   private long productID;
   private String productDescription;
   private long productCategoryID;
   private String productCategory;

   /**
    * Month values here come from Calendar.MONTH in the date-range constructor, so January is 0;
    * callers must use the same numbering to match those buckets.
    */
   private Vector<MonthTotal> monthlyTotals = new Vector<MonthTotal>();
   

   CustomerSalesMonthlyTotals()
   {
   }
   
   
   CustomerSalesMonthlyTotals(long customerID,
		                      String customerName,
		                      long productID,
		                      String productDescription,
		                      long productCategoryID,
		                      String productCategory)
   {
	  this.customerID = customerID;
	  this.customerName = customerName;
	  this.productID = productID;
	  this.productDescription = productDescription;
	  this.productCategoryID = productCategoryID;
	  this.productCategory = productCategory;
   }

   
   CustomerSalesMonthlyTotals(long customerID,
           				      String customerName,
                              long productID,
                              String productDescription,
                              long productCategoryID,
                              String productCategory,
		                      Vector<MonthTotal> monthlyTotals)
   {
      this.customerID = customerID;
      this.customerName = customerName;
      this.productID = productID;
      this.productDescription = productDescription;
      this.productCategoryID = productCategoryID;
      this.productCategory = productCategory;
      
      // Keeps the caller's vector itself, so later changes through either reference are seen by
      // both.
      this.monthlyTotals = monthlyTotals;
   }
   
   
   CustomerSalesMonthlyTotals(long customerID,
	                      String customerName,
	                      long productID,
	                      String productDescription,
	                      long productCategoryID,
	                      String productCategory,
		                  LightDateField fromDate,
		                  LightDateField toDate)
   {
	  this.customerID = customerID;
	  this.customerName = customerName;
	  this.productID = productID;
	  this.productDescription = productDescription;
	  this.productCategoryID = productCategoryID;
	  this.productCategory = productCategory;
	  
	  // Starts from midnight of the from date.
	  Calendar dt = Calendar.getInstance();
	  // Starts from the current time and overwrites the day, month, year and time fields, leaving
	  // the from date at midnight.
	  dt.set(Calendar.DAY_OF_MONTH, fromDate.getDate().get(Calendar.DAY_OF_MONTH));
	  dt.set(Calendar.MONTH, fromDate.getDate().get(Calendar.MONTH));
	  dt.set(Calendar.YEAR, fromDate.getDate().get(Calendar.YEAR));
	  dt.set(Calendar.MILLISECOND, 0);
	  dt.set(Calendar.SECOND, 0);
	  dt.set(Calendar.MINUTE, 0);
	  dt.set(Calendar.HOUR_OF_DAY, 0);
	  
	  // One zero total per month touched by the date range
	  int currentMonth = -1;
	  int currentYear = -1;
	  // Steps one day at a time up to and including the to date. For example, 30 Jan to 1 Mar
	  // gives Jan, Feb and Mar. A from date after the to date adds no months.
	  while (!dt.after(toDate.getDate()))
	  {
		 // A bucket for the previous day's month is added when the day moves into a new month,
		 // including the year-end step from month 11 to month 0; the -1 starting values stop this
		 // on the first day.
		 if ((dt.get(dt.MONTH) != currentMonth && currentMonth != -1) ||
		     (dt.get(dt.YEAR) != currentYear  && currentYear != -1))
		 {
		    monthlyTotals.addElement(new MonthTotal(currentMonth, currentYear, 0));
		 }
		  
		 currentMonth = dt.get(dt.MONTH); 
		 currentYear = dt.get(dt.YEAR); 

		 dt.add(Calendar.DATE,1);
	  }
	  
	  // Adds the last month reached; skipped only when the loop never ran.
	  if (currentMonth != -1 && currentYear != -1)
	  {
	     monthlyTotals.addElement(new MonthTotal(currentMonth, currentYear, 0));
	  }
   }

   
   public void setCustomerID(long customerID)
   {
	  this.customerID = customerID;
   }
   public long getCustomerID()
   {
	  return customerID;
   }
  

   public void setCustomerName(String customerName)
   {
	  this.customerName = customerName;
   }
   public String getCustomerName()
   {
	  return customerName;
   }
   
   
   public void setProductID(long productID)
   {
	  this.productID = productID;
   }
   public long getProductID()
   {
	  return productID;
   }
   
   
   public void setProductDescription(String productDescription)
   {
	  this.productDescription = productDescription;
   }
   public String getProductDescription()
   {
	  return productDescription;
   }

   
   public void setProductCategoryID(long productCategoryID)
   {
	  this.productCategoryID = productCategoryID;
   }
   public long getProductCategoryID()
   {
     return productCategoryID;
   }

   
   public void setProductCategory(String productCategory)
   {
	  this.productCategory = productCategory;
   }
   public String getProductCategory()
   {
	  return productCategory;
   }
   

   public void setMonthlyTotals(Vector<MonthTotal> monthlyTotals)
   {
	  this.monthlyTotals = monthlyTotals;
   }
   /**
    * Returns the live vector, not a copy.
    */
   public Vector<MonthTotal> getMonthlyTotals()
   {
	  return monthlyTotals;
   }

   
   /**
    * Replaces the first bucket matching month and year; with no match nothing changes.
    */
   public void setMonthlyTotal(int month, int year, float total)
   {
	  for (int i = 0; i < monthlyTotals.size(); i++)
	  {
		 MonthTotal tot = monthlyTotals.elementAt(i);
		 if (tot.getMonth() == month &&
			 tot.getYear() == year)
		 {
		    tot.setTotal(total);
			break;
		 }
	  }
   }
   
   
   /**
    * Adds to the first matching bucket: a bucket at 100 with total 25 becomes 125. With no match
    * the amount is dropped.
    */
   public void addMonthlyTotal(int month, int year, float total)
   {
      for (int i = 0; i < monthlyTotals.size(); i++)
      {
         MonthTotal tot = monthlyTotals.elementAt(i);
         if (tot.getMonth() == month &&
	         tot.getYear() == year)
         {
            tot.setTotal(tot.getTotal() + total);
            break;
         }
      }
   }
   
   
   /**
    * Returns zero when no bucket matches, the same as a bucket holding zero.
    */
   public float getMonthlyTotal(int month, int year)
   {
	  float total = 0;
	  
	  for (int i = 0; i < monthlyTotals.size(); i++)
	  {
		 MonthTotal tot = monthlyTotals.elementAt(i);
		 if (tot.getMonth() == month &&
			 tot.getYear() == year)
		 {
		    total = tot.getTotal();
			break;
		 }
	  }
	  
	  return total;
   }

   
   /**
    * Sums every bucket in the list, in float arithmetic.
    */
   public float getTotal()
   {
	  float total = 0;
	  
	  for (int i = 0; i < monthlyTotals.size(); i++)
	  {
		 MonthTotal tot = monthlyTotals.elementAt(i);
		 total = total + tot.getTotal();
	  }
	  
	  return total;
   }
}
