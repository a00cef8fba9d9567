/*
 * Named flag values built through the inherited FlagSystem builder. Each method requests a flag at
 * a fixed bit position with a display name and combines it, from Testing at 1 through App at 6.
 * DataExchangeCenter.access accepts these flags but ignores them.
 */
package com.telvelix.phone.apilib.scs.des;

import com.telvelix.phone.apilib.scs.utilities.FlagSystem;

public class DataExchangeCenterFlags extends FlagSystem<DataExchangeCenterFlags> {
    public DataExchangeCenterFlags Activity() {          return getBuilder().bitPos(2).name("Activity").combine();}
    public DataExchangeCenterFlags App() {               return getBuilder().bitPos(6).name("App").combine();        }
    public DataExchangeCenterFlags Command() {           return getBuilder().bitPos(5).name("Command").combine();    }
    public DataExchangeCenterFlags Fragment() {          return getBuilder().bitPos(3).name("Fragment").combine();   }
    public DataExchangeCenterFlags Service() {           return getBuilder().bitPos(4).name("Service").combine();    }
    public DataExchangeCenterFlags Testing() {           return getBuilder().bitPos(1).name("Testing").combine();    }

    public DataExchangeCenterFlags() {
        super();
    }
}
