/*
 * Loads the user's plan balances through a BalanceRequest and publishes them as display-ready JSON
 * on the "PLANS" exchanger. When invoked, the command goes to PENDING and starts the request. A
 * request failure sets ERROR. On success the status moves to PROGRESSING, processPlans converts
 * the list, and the status becomes FINISHED, or FAILED if processing throws. processPlans emits
 * one entry per data plan, one per voice plan, and an extra messages entry for each voice plan
 * that has base SMS. It also builds a combined plan name and price.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.model.DataPlan;
import com.telvelix.acl.model.Plan;
import com.telvelix.acl.model.RemainingBalance;
import com.telvelix.acl.model.VoicePlan;
import com.telvelix.acl.model.VoicePlanType;
import com.telvelix.acl.requests.BalanceRequest;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FetchPlans extends TypedBaseCentralizedCommand<FetchPlans> implements Syms.Plans {
    public enum PlanType
    {
        DATA,VOICE,MESSAGES
    }
    @Override
    protected void sysInvokeRequested() {
        final AndroidCentralizedCommandHelper typedHelper = (AndroidCentralizedCommandHelper) getTypedHelper();
        setProcedureStatus(ProcedureStatus.PENDING);
        // The listener is built with the helper's context. All of the status changes after this
        // point happen inside its callbacks.
        getNetRequester().execute(new BalanceRequest(), new BaseRequestListener<List<Plan>>(typedHelper.getContext()) {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
                setProcedureStatus(ProcedureStatus.ERROR);
            }

            @Override
            public void onRequestSuccess(List<Plan> plans) {
                setProcedureStatus(ProcedureStatus.PROGRESSING);
                try {
                    processPlans(plans);
                    setProcedureStatus(ProcedureStatus.FINISHED);
                } catch (Exception e) {
                    // A processing error ends as FAILED.
                    setProcedureStatus(ProcedureStatus.FAILED);
                    e.printStackTrace();
                }
            }
        });
    }





    /**
     * Divisor for bytes to megabytes: 1024 × 1024 = 1048576, so 524288000 bytes becomes 500.0.
     */
    final private float bytesToMBf=1024.f *1024.f;
    /**
     * Plans that are neither data nor voice are skipped. The combined price adds only data plans
     * and MAIN voice plans. For the combined name, a later data or MAIN voice plan overwrites an
     * earlier one, so the last of each wins.
     */
    public void processPlans(List<Plan> plans) throws Exception {
        Data param = new Data();
        ArrayList<JSONObject> plans_json=new ArrayList<>();
        double accumulated_prices=0;
        String main_plan_name="";
        String data_plan_name="";
        for(Plan plan : plans)
        {
            if (plan.getType() == Plan.PlanType.DATA_PLAN)
            {
                JSONObject plan_json = new JSONObject();
                DataPlan data_plan = (DataPlan) plan;
                data_plan_name=plan.getName();
                accumulated_prices+=data_plan.getPrice().doubleValue();
                boolean MB_UNLIMITEDmb = data_plan.isUnlimitedData();
                RemainingBalance balance = data_plan.getBalance();
                // Total data is base plus the friend, offer and rollover bonuses, and used is
                // total minus remaining. For example, base 1024 MB, no bonuses and 256 MB
                // remaining give total 1024, used 768 and a percentage of 0.75.
                float M_REMAININGmbf = balance.getRemainingData() / bytesToMBf;
                float M_DATA_BASEmbf = data_plan.getBaseData() / bytesToMBf;
                float M_TOTALmbf = (data_plan.getBaseData() + balance.getDataFriendBonusEarned() + balance.getDataOfferBonusEarned() + balance.getDataRollOverEarned()) / bytesToMBf;
                float M_USEDmbf = M_TOTALmbf - M_REMAININGmbf;

                // Amounts are stored twice: as strings under M_TOTAL, M_USED and M_REMAININGs, and
                // as floats under the keys ending in mbf.
                plan_json.put("M_PLAN_LABEL", PlanType.DATA.name())
                         .put("M_PHONE_PLANe","MAIN")
                         .put("M_TYPEe","DATA")
                         .put("M_TOTAL", String.valueOf(M_TOTALmbf))
                         .put("M_REMAININGmbf", M_REMAININGmbf)
                         .put("M_USED", String.valueOf((M_USEDmbf)))
                         .put("M_PLAN_NAME", plan.getName())
                        .put("M_PRICE",plan.getPrice().toString())
                        .put("MB_UNLIMITEDmb",  MB_UNLIMITEDmb )

                         .put("M_REMAININGs",String.valueOf(M_REMAININGmbf))
                         .put("M_TOTALmbf",M_TOTALmbf)
                         .put("M_USEDmbf",M_USEDmbf)
                         .put("M_DATA_BASEmbf",M_DATA_BASEmbf)
                         .put("M_DATA_ROLLOVERmbf",balance.getDataRollOverEarned()/bytesToMBf)
                         .put("M_DATA_FRIENDmbf",balance.getDataFriendBonusEarned()/bytesToMBf)
                         .put("M_DATA_OFFEREDmbf",balance.getDataOfferBonusEarned()/bytesToMBf)
                         ;
                 // The usage ratio is clamped to the range 0..1; a zero total gives 0.
                 plan_json.put("M_PERCENTAGE", M_TOTALmbf == 0 ? 0. : Math.max(Math.min(M_USEDmbf/M_TOTALmbf,1.),0.))
                         .put("M_PRICE",plan.getPrice().toString());
                plans_json.add(plan_json);

            } else if (plan.getType() == Plan.PlanType.VOICE_PLAN)
            {

                JSONObject plan_json = new JSONObject();
                RemainingBalance balance = plan.getBalance();
                VoicePlan voice_plan = (VoicePlan) plan;
                plan_json.put("M_PLAN_LABEL",  PlanType.VOICE.name())
                         .put("M_TYPEe","VOICE")
                         .put("M_PLAN_NAME", plan.getName())
                        .put("M_REMAININGs",  voice_plan.getBalance().getRemainingMinutes())
                        ;
                String M_PHONE_PLANe;
                // Voice plans that are not MAIN are tagged GLOBAL and left out of the combined
                // name and price.
                if (voice_plan.getVoicePlanType() != VoicePlanType.MAIN) {
                    M_PHONE_PLANe = "GLOBAL";
                } else {
                    main_plan_name=plan.getName();
                    accumulated_prices+=voice_plan.getPrice().doubleValue();
                    M_PHONE_PLANe = "MAIN";
                }

                plan_json.put("MB_UNLIMITEDmb",  voice_plan.isUnlimitedVoice() )
                        .put("M_PHONE_PLANe", M_PHONE_PLANe)
                        ;

                long remaining_minutes = voice_plan.getBalance().getRemainingMinutes();
                // Base seconds become whole minutes by integer division. For example, 3630 s gives
                // 60 min; adding 10 bonus minutes gives a total of 70. With 20 remaining, used is
                // 50 and the percentage is about 0.714.
                long total_base_minutes = voice_plan.getBaseSeconds() / 60;
                long total_minutes = balance.getBonusMinutes() + total_base_minutes;
                long minutes_used = total_minutes - remaining_minutes;

                plan_json.put("M_USED", String.valueOf(minutes_used))
                         .put("M_TOTAL", String.valueOf(total_minutes) )
                         .put("M_PERCENTAGE",total_minutes == 0 ? 0. : Math.max(Math.min(((double) minutes_used)/total_minutes,1.),0.))
                         .put("M_PRICE",plan.getPrice().toString() );
                plans_json.add(plan_json);
                // A messages entry is added only when base SMS is above zero. It reuses the voice
                // plan's name and its MAIN or GLOBAL tag.
                boolean no_sms_plan = voice_plan.getBaseSMS() <= 0;

                if (!no_sms_plan)
                {
                    JSONObject message_plan=new JSONObject()
                            .put("M_PLAN_LABEL", PlanType.MESSAGES.name())
                            .put("M_PHONE_PLANe", M_PHONE_PLANe)
                            .put("M_TYPEe","MESSAGE")
                            .put("MB_UNLIMITEDmb", voice_plan.isUnlimitedText())
                            .put("M_PLAN_NAME",plan.getName());


                    // Total SMS is base plus bonus, and used is total minus remaining. For
                    // example, 100 base, no bonus and 40 remaining give 60 used and a percentage
                    // of 0.6. M_USED is a number here, while the other entries store it as a
                    // string.
                    long full_SMS=voice_plan.getBaseSMS() + voice_plan.getBalance().getBonusSMS();
                    long used_SMS = full_SMS - voice_plan.getBalance().getRemainingSMS();

                    message_plan
                            .put("M_USED",used_SMS)
                            .put("M_REMAININGs",  String.valueOf(voice_plan.getBalance().getRemainingSMS() ) )
                            .put("M_TOTAL",  String.valueOf(full_SMS) )
                            .put("M_PERCENTAGE", full_SMS <= 0 ? 0. : (double)used_SMS /  full_SMS )
                            ;
                    // The price is the voice plan's own. It is stored as a number, and only when
                    // it is not NaN.
                    Double price=plan.getPrice().doubleValue();
                    if(!Double.isNaN(price)) {
                        message_plan.put("M_PRICE", price);
                    }

                    plans_json.add(message_plan);
                }
            }
        }
        DataExchanger exchanger = getExchanger("PLANS");
        // The MAIN voice name and the data plan name are joined by a newline, for example
        // "Main\nData". Each part is empty when no such plan was seen.
        param.put("UNIFYING_PLAN_NAMEs",main_plan_name+"\n"+data_plan_name);
        param.put("UNIFYING_PRICEd",accumulated_prices);
        param.putCollection("M_PLANS",plans_json);
        // Setting the exchanger publishes all plan entries together with the combined name and
        // price in one Data object.
        exchanger.set(param);
    }
    @Override
    public String getErrorCode() {
        return "FP";
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // No worker thread is requested, because the work runs in the request listener's callbacks
        // rather than in a tick.
        return ThreadType.NO;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return true;
    }

    @Override
    public String getSysName() {
        return "fetch_plans";
    }


}
