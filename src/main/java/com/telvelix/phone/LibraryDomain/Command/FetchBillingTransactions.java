/*
 * Builds a page of billing transactions and publishes it synchronously inside sysInvokeRequested,
 * with no separate procedure step. The start index and page length come from the input stored
 * under REQUIRED. One entry is generated per index, and the list is stored under TRANSACTIONSs
 * together with HAS_MOREb. The result goes to the BILLING_TRANSACTION exchanger.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.util.Log;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchBillingTransactions extends TypedBaseCentralizedCommand<FetchBillingTransactions> implements Syms.BillingTransaction, Syms.BillingTransaction.TRANSACTION {
   public interface REQUIRED {
      public final static String
         REQUIRED = "REQUIRED",
         STARTING_INDEXi = "STARTING_INDEX_I",
         LENGTHi = "LENGTH_I";
   }

   @Override public QueueStyle RequestQueueStyle() {
      return QueueStyle.NO_QUEUE;
   }

   @Override public String getErrorCode() {
      return "FBT";
   }

   @Override public ThreadType getProcedureNeedsThread() {
      return ThreadType.NO;
   }

   @Override public String getSysName() {
      return "fetch_billing_trasnaction";
   }

   @Override public boolean isManager() {
      return false;
   }

   @Override public boolean isProcedure() {
      return false;
   }

   @Override public boolean isValid() {
      return true;
   }

   @Override public boolean needsNetwork() {
      return true;
   }

   @Override protected void sysInvokeRequested() {
      setProcedureStatus(ProcedureStatus.PROGRESSING);

      Data data = getData(REQUIRED.REQUIRED);
      // suspect tracks which key is being read, so the log line names the one that was missing.
      String suspect = "";
      // If either key is missing, length stays 0, whether or not the start index was read, so the
      // loop below builds an empty list.
      int starting_index = 0, length = 0;
      try {
         suspect = REQUIRED.STARTING_INDEXi;
         starting_index = data.getJson().getInt(suspect);
         suspect = REQUIRED.LENGTHi;
         length = data.getJson().getInt(suspect);
      } catch( Exception e ) {
         setProcedureStatus(ProcedureStatus.FAILED);
         Log.d("Command Error", "FetchBillingTransactions missing: " + suspect);
         e.printStackTrace();
      }

      ArrayList<JSONObject> transactions = new ArrayList<JSONObject>();
      // Example: STARTING_INDEX_I 3 and LENGTH_I 2 give two entries, dated "Jun 3" and "Jun 4",
      // each "Monthly Charge" for "$9.99"; a length of zero or less gives none.
      for( int i = starting_index ; i<starting_index+length; i++ ) {
         JSONObject tmp = new JSONObject();
         try {
            tmp.put("DATEs", "Jun " + String.valueOf(i));
            tmp.put("DESCRIPTIONs", "Monthly Charge");
            tmp.put("AMOUNTs", "$9.99");
            transactions.add(tmp);
         } catch( Exception e ) {
            setProcedureStatus(ProcedureStatus.FAILED);
            e.printStackTrace();
         }
      }
      Data dd = new Data();
      dd.putCollection("TRANSACTIONSs", transactions);
      // HAS_MOREb is set to true however many entries were built.
      dd.put("HAS_MOREb", true);

      DataExchanger
         billingT = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("BILLING_TRANSACTION");
      try {
         billingT.set(dd);
      } catch( Exception e ) {
         setProcedureStatus(ProcedureStatus.FAILED);
         e.printStackTrace();
      }

      // Runs on every path, after any FAILED status set above, so FINISHED is the last status this
      // method sets.
      setProcedureStatus(ProcedureStatus.FINISHED);
   }
}
