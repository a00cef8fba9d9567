/*
 * Builds a page of billing transactions synchronously in sysInvokeRequested, with no procedure
 * stage, and publishes it to the BILLING_TRANSACTION exchanger. A starting index and a length,
 * read from the input Data stored under REQUIRED, choose the page. Each entry carries a date, a
 * description and an amount as strings.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.system.Syms;

import java.util.ArrayList;

import org.json.JSONObject;

public class FetchBillingTransactions extends TypedBaseCentralizedCommand<FetchBillingTransactions> implements Syms.BillingTransaction, Syms.BillingTransaction.TRANSACTION {
	/**
	 * Input keys: REQUIRED names the Data, and the other two constants are the integer fields in
	 * its JSON.
	 */
	public interface REQUIRED{ 
		String REQUIRED = "REQUIRED";
		String STARTING_INDEXi = "STARTING_INDEX_I";
		String LENGTHi = "LENGTH_I";
	}
	@Override public QueueStyle RequestQueueStyle() { return QueueStyle.NO_QUEUE;   }
	@Override public ThreadType getProcedureNeedsThread() { return ThreadType.NO;  }
	@Override public void sysInvokeRequested() {
		setProcedureStatus(ProcedureStatus.PROGRESSING);
		Data data = getData(REQUIRED.REQUIRED);
		int starting_index =0, length=0;
		try{starting_index = data.getJson().getInt(REQUIRED.STARTING_INDEXi); 
		length = data.getJson().getInt(REQUIRED.LENGTHi);
		}catch(Exception e){ setProcedureStatus(ProcedureStatus.FAILED); e.printStackTrace();}
		ArrayList<JSONObject> transactions = new ArrayList<JSONObject>();
		// Example: a starting index of 10 and a length of 3 give three entries dated Jun 10, Jun
		// 11 and Jun 12, each with the same description and amount.
		for(int i=starting_index; i<starting_index+length;i++){
			JSONObject transaction = new JSONObject(); 
			try{ 
				transaction.put("DATEs", "Jun "+i);
				transaction.put("DESCRIPTIONs", "Monthly Charge");
				transaction.put("AMOUNTs", "$9.99");
				transactions.add(transaction); 
			} catch(Exception e){setProcedureStatus(ProcedureStatus.FAILED); e.printStackTrace(); }
		}
		Data data2 = new Data();
		data2.putCollection("TRANSACTIONSs", transactions);
		// HAS_MOREb is set to true for every page.
		data2.put("HAS_MOREb", true);
		DataExchanger oaExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("BILLING_TRANSACTION");
		try{ oaExchanger.set(data2);}catch(Exception e){
			setProcedureStatus(ProcedureStatus.FAILED); e.printStackTrace();
		}
		setProcedureStatus(ProcedureStatus.FINISHED);
	}
	@Override public boolean needsNetwork() {return true;}
	@Override public String getSysName() {return "fetch_billing_trasnaction";}
	@Override public String getErrorCode() {return "FBT";}
	@Override  public boolean isProcedure() {return false;	}
	@Override  public boolean isManager() {return false;}
	@Override public boolean isValid() {return true;}
}
