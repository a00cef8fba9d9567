/*
 * Plain holder for a transaction's description, charged amount and date, given both as text and as
 * milliseconds.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

public class BasicTransaction {

   private String shortDescription;
   private double amountCharged;
   private String date;
   private long dateMillisecs;
 }
