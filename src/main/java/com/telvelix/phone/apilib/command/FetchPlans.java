/*
 * Requests the account balance through the Retrofit service and turns the returned plans into
 * display rows published under the "PLANS" exchanger. sysInvokeRequested sets PENDING and enqueues
 * the call. On failure the callback sets ERROR. On success it sets PROGRESSING, runs processPlans
 * and ends with FINISHED, or FAILED if processing throws. Both callbacks also schedule DataCounter
 * work. processPlans emits one row per data plan and one per voice plan, plus a messages row for
 * voice plans with SMS, and it sums data and MAIN voice prices into a single unifying price.
 */
package com.telvelix.phone.apilib.command;

import android.content.Intent;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.DataPlan;
import com.telvelix.acl2.model.Plan;
import com.telvelix.acl2.model.RemainingBalance;
import com.telvelix.acl2.model.VoicePlan;
import com.telvelix.acl2.model.VoicePlanType;
import com.telvelix.acl2.requests.BalanceRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.system.Syms;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FetchPlans extends TypedBaseCentralizedCommand<FetchPlans> implements Syms.Plans
{

    @Override
    public QueueStyle RequestQueueStyle()
    {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public ThreadType getProcedureNeedsThread()
    {
        // No procedure thread is requested, because the network work runs asynchronously through
        // enqueue and its callbacks.
        return ThreadType.NO;
    }

    /**
     * 1024 × 1024 = 1,048,576, so for example 5,242,880 bytes becomes 5.0 MB.
     */
    public final float bytesToMBf = 1024 * 1024;

    @Override
    public void sysInvokeRequested()
    {
        AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        setProcedureStatus(ProcedureStatus.PENDING);
        new BalanceRequest();
        // The access token is read from shared-preferences storage using the helper's context at
        // the moment of invocation.
        TelveLixApiService.instance.getService().balance(false, 0, new SharedPreferencesAuthTokenStorage(helper.getContext()).getAccessToken()).enqueue(new BaseRequestListener<List<Plan>>(helper.getContext()) {
            @Override
            public void onFailure(@NotNull Call<List<Plan>> call, Throwable t) {
                // The tagged DataCounter work is scheduled before the base failure handling runs
                // and before ERROR is set.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class),"FetchPlans_BalanceRequest_failure");
                super.onFailure(call, t);
                setProcedureStatus(ProcedureStatus.ERROR);
            }

            @Override public void onSuccess(Call<List<Plan>> call, Response<List<Plan>> response)
            {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(helper.getContext(), DataCounter.class),"FetchPlans_BalanceRequest_success");
                setProcedureStatus(ProcedureStatus.PROGRESSING);
                try
                {
                    // If body() is null, the loop in processPlans throws and the catch below sets
                    // FAILED.
                    processPlans(response.body());
                } catch (Exception e)
                {
                    setProcedureStatus(ProcedureStatus.FAILED);
                    e.printStackTrace();
                    return;
                }
                // This runs only when processing succeeded, so a failure keeps the FAILED status.
                setProcedureStatus(ProcedureStatus.FINISHED);
            }
        });
    }



    public enum PlanType
    {
        DATA, VOICE, MESSAGES
    }



    /**
     * Throws on JSON errors or on a null list; the onSuccess caller turns any throw into FAILED.
     */
    public void processPlans(List<Plan> plans) throws Exception
    {
        Data response = new Data();
        ArrayList<JSONObject> processed = new ArrayList<>();
        // The name holders keep only the last matching plan, so later plans overwrite earlier
        // ones. The price accumulates across all of them.
        String unifyingName = "";
        String unifyingDataName = "";
        double unifyingPrice = 0.0;
        for (Plan plan : plans)
        {
            if (plan.getType() == Plan.PlanType.DATA_PLAN)
            {

                JSONObject main_data_plan = new JSONObject();
                DataPlan dataPlan = (DataPlan) plan;
                unifyingDataName = plan.getName();
                unifyingPrice += dataPlan.getPrice().doubleValue();
                boolean unlimited = dataPlan.isUnlimitedData();
                RemainingBalance bal = dataPlan.getBalance();
                float f_remaining = bal.getRemainingData() / bytesToMBf;
                final float f_basePlan_mb = dataPlan.getBaseData() / bytesToMBf;
                // Total data is the base plus friend, offer and rollover bonuses. For example,
                // 2048 MB base plus 512 MB rollover gives 2560 MB; with 1024 MB remaining, used is
                // 1536 MB and the percentage is 0.6.
                final float f_total = (dataPlan.getBaseData() + bal.getDataFriendBonusEarned() + bal.getDataOfferBonusEarned() + bal.getDataRollOverEarned()) / bytesToMBf;
                float used = (f_total - f_remaining);
                main_data_plan.put("M_PLAN_LABEL", "DATA")
                        .put("M_PHONE_PLANe", "MAIN")
                        .put("M_TYPEe", "DATA")
                        .put("M_TOTAL", String.valueOf(f_total))
                        .put("M_REMAININGmbf", f_remaining)
                        .put("M_USED", String.valueOf(used))
                        .put("M_PLAN_NAME", plan.getName())
                        .put("M_PRICE", plan.getPrice().toString())
                        .put("MB_UNLIMITEDmb", unlimited)
                        .put("M_REMAININGs", String.valueOf(f_remaining))
                        .put("M_TOTALmbf", f_total)
                        .put("M_USEDmbf", used)
                        .put("M_DATA_BASEmbf", f_basePlan_mb)
                        .put("M_DATA_ROLLOVERmbf", bal.getDataRollOverEarned()/bytesToMBf)
                        .put("M_DATA_FRIENDmbf", bal.getDataFriendBonusEarned()/bytesToMBf)
                        .put("M_DATA_OFFEREDmbf", bal.getDataOfferBonusEarned()/bytesToMBf);
                // The ratio is clamped to 0..1. A zero total with zero used gives NaN, and the key
                // is then skipped because JSONObject rejects NaN. A positive used over zero gives
                // infinity, which clamps to 1.
                double percentage = Math.max(Math.min((used / f_total), 1), 0);
                if (!Double.isNaN(percentage))
                    main_data_plan.put("M_PERCENTAGE", percentage);
                main_data_plan.put("M_PRICE", plan.getPrice().toString());
                processed.add(main_data_plan);

            } else if (plan.getType() == Plan.PlanType.VOICE_PLAN)
            {
                JSONObject response_voice_main = new JSONObject();
                RemainingBalance balance = plan.getBalance();
                VoicePlan voicePlan = (VoicePlan) plan;
                response_voice_main
                        .put("M_PLAN_LABEL", "VOICE")
                        .put("M_TYPEe", "VOICE")
                        .put("M_PLAN_NAME", plan.getName())
                        .put("M_REMAININGs", voicePlan.getBalance().getRemainingMinutes());
                // Voice plans that are not MAIN are labelled GLOBAL and add nothing to the
                // unifying name or price.
                String planTypeText = "GLOBAL";
                if (voicePlan.getVoicePlanType() == VoicePlanType.MAIN)
                {
                    unifyingName = plan.getName();
                    unifyingPrice += voicePlan.getPrice().doubleValue();
                    planTypeText = "MAIN";
                }
                response_voice_main
                        .put("MB_UNLIMITEDmb", voicePlan.isUnlimitedVoice())
                        .put("M_PHONE_PLANe", planTypeText);
                long remaining_minutes = voicePlan.getBalance().getRemainingMinutes();
                // Seconds are integer-divided, so 90 seconds counts as 1 minute. For example, 6000
                // seconds plus 20 bonus minutes gives 120; with 30 remaining, used is 90 and the
                // percentage is 0.75.
                long min_total = (voicePlan.getBaseSeconds() / 60) + balance.getBonusMinutes();
                long used = min_total - remaining_minutes;
                response_voice_main.put("M_USED", String.valueOf(used));
                response_voice_main.put("M_TOTAL", String.valueOf(min_total));
                // 0 of 0 minutes gives NaN, which JSONObject rejects
                double percentage = Math.max(Math.min(((used / (double) min_total)), 1), 0);
                if (!Double.isNaN(percentage))
                    response_voice_main.put("M_PERCENTAGE", percentage);
                response_voice_main.put("M_PRICE", plan.getPrice().toString());
                processed.add(response_voice_main);
                // A messages row is added only when base SMS is above zero, so a plan with zero
                // base SMS gets no row even if its bonus SMS is above zero.
                if (voicePlan.getBaseSMS() > 0)
                {
                    JSONObject response_voice_sms = new JSONObject();
                    response_voice_sms.put("M_PLAN_LABEL", "MESSAGES");
                    response_voice_sms.put("M_PHONE_PLANe", planTypeText);

                    response_voice_sms.put("M_TYPEe", "MESSAGE");
                    response_voice_sms.put("MB_UNLIMITEDmb", voicePlan.isUnlimitedText())
                            .put("M_PLAN_NAME", plan.getName());

                    final long baseSms = voicePlan.getBaseSMS();
                    final long totalSms = baseSms + voicePlan.getBalance().getBonusSMS();
                    final long usedSms = totalSms - voicePlan.getBalance().getRemainingSMS();
                    // Used SMS is stored as a number here, while the data and voice rows store
                    // M_USED as a string.
                    response_voice_sms.put("M_USED", usedSms);
                    response_voice_sms.put("M_REMAININGs", String.valueOf(voicePlan.getBalance().getRemainingSMS()));
                    response_voice_sms.put("M_TOTAL", String.valueOf(totalSms));
                    // The zero-total case falls back to 0 instead of dividing. This value is not
                    // clamped, so remaining above total gives a negative ratio.
                    double smsPercentage = 0;
                    if (totalSms > 0)
                        smsPercentage = usedSms / (double) totalSms;
                    response_voice_sms.put("M_PERCENTAGE", smsPercentage);
                    // The price is stored here as a number, unlike the string M_PRICE in the other
                    // rows. The NaN check keeps JSONObject.put from throwing.
                    Double d = plan.getPrice().doubleValue();
                    if (!Double.isNaN(d.doubleValue()))
                        response_voice_sms.put("M_PRICE", d);
                    processed.add(response_voice_sms);
                }


            }
        }
        // The MAIN voice name and the data name are joined by a newline; either part is empty if
        // no plan of that kind was seen.
        response.put("UNIFYING_PLAN_NAMEs", unifyingName + "\n" + unifyingDataName);
        response.put("UNIFYING_PRICEd", unifyingPrice);
        // Rows keep the order of the input list, with each messages row directly after its voice
        // row.
        response.putCollection("M_PLANS", processed);
        // Publishing happens last, so any earlier exception leaves the PLANS exchanger unchanged.
        getExchanger("PLANS").set(response);
    }

    @Override
    public boolean needsNetwork()
    {
        return true;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public boolean isManager()
    {
        return false;
    }

    @Override
    public String getErrorCode()
    {
        return "FP";
    }

    @Override
    public boolean isProcedure()
    {
        return true;
    }

    @Override
    public String getSysName()
    {
        return "fetch_plans";
    }
}
