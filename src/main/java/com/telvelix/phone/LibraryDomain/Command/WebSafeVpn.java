/*
 * Represents a VPN and add-on services request as a command in the centralized command system.
 * Static factories create a command, set its request code from REQUESTie and write email, password
 * and account type into the command's Data under the REQUIRED keys. forActivate keeps the
 * requested services in a field, while forAppendActivation stores them in Data. Whether the
 * command counts as a procedure, runs on a background thread and needs network all follow one
 * flag, myStateIsActivate. A single static ServiceConnection is shared by every instance and
 * cleared once a status turns conclusive.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.Callbacker;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.InOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * WebSafeVpn Procedure Command
 */
public class WebSafeVpn extends TypedBaseCentralizedCommand<WebSafeVpn>
{
    /**
     * Password that the forActivate overload without a password argument passes on to the full
     * overload.
     */
    public static final String CONST_PASSWORD = "DEFAULT_PASSWORD_PLACEHOLDER";
    /**
     * Holds the helper, login callback and target command for a service binding; onStatusChanged
     * clears all three once a status is conclusive.
     */
    private static class MyVpnServiceConnection implements ServiceConnection {
        private AndroidCentralizedCommandHelper myHelper;
        private Callbacker<Void> myLoginProcess;
        private WebSafeVpn myTargetCommand;

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        }


        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }

        public AndroidCentralizedCommandHelper getHelper() {
            return myHelper;
        }

        public void setHelper(AndroidCentralizedCommandHelper helper) {
            this.myHelper = helper;
        }

        public Callbacker<Void> getLoginProcess() {
            return myLoginProcess;
        }

        public void setLoginProcess(Callbacker<Void> loginProcess) {
            myLoginProcess = loginProcess;
        }

        public WebSafeVpn getTargetCommand() {
            return myTargetCommand;
        }

        public void setTargetCommand(WebSafeVpn targetCommand) {
            myTargetCommand = targetCommand;
        }
    }
    /**
     * Static, so every WebSafeVpn shares this one instance, and a conclusive status on any command
     * clears whatever another command stored in it.
     */
    private static MyVpnServiceConnection ourConnection = new MyVpnServiceConnection();
    /**
     * Starts empty with room for the four Services constants; only forActivate fills it, through
     * translate(String...).
     */
    private List<Services> myRequestedServices = new ArrayList<>(Services.values().length);
    private Intent myPriWifiIntent;
    private DataExchangeCenter myAccess;
    private boolean myStateIsActivate;
    private String myPassword;
    private String myEmail;
    /**
     * Holds a REQUESTie code; forActivate and forAppendActivation set ACTIVATE and forDeactivate
     * sets DEACTIVATE.
     */
    private int myRequest;
    private String myAccountType;
    private AndroidCentralizedCommandHelper myHelper;

    /**
     * Stores the account credentials in the given data
     *
     * @param data Procedure Data
     *
     * @return the same data
     */
    @NonNull
    private static Data commonSetup(final Data data, final String email, final String password, final String accountType) {
        data.putData(RESPONSES.PERMISSIONSas, null);
        data.putData(REQUIRED.EMAILs, email);
        data.putData(REQUIRED.PASSWORDs, password);
        data.putData(REQUIRED.ACCOUNT_TYPEe, accountType);
        return data;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    private static boolean neededPermissionsBroadcast(final Activity activity) {
        return false;
    }

    private static boolean neededVpnIntentBroadcast(final WebSafeVpn command, final AndroidCentralizedCommandHelper helper) {
        return false;
    }

    @Override
    protected void sysInvokeRequested() {
    }

    /**
     * Reports a status with no email or account type attached.
     */
    private void broadcastStatus(final ProcedureStatus status) {
        this.broadcastStatus(status, null, (String)null);
    }

    /**
     * Broadcasts a status update together with the account that was used
     *
     * @param status update to report
     * @param email email that was used
     * @param accountType account type that was used
     */
    private void broadcastStatus(final ProcedureStatus status, final String email, final String accountType) {
    }

    private void ServiceBroadcaster(final Collection<Services> services, final String key, final InOut<Services, String> converter) {
    }


    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public String getSysName() {
        return "web_safe_vpn";
    }

    void doActivate(final String email, final String password) {
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // Background thread only when myStateIsActivate is true; needsNetwork and isProcedure read
        // the same flag, so all three change together.
        return this.myStateIsActivate ? ThreadType.BACKGROUND_THREAD : ThreadType.NO;
    }

    @Override
    public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus procedureStatus) {

        // Once the status is conclusive, the shared static connection drops its references to this
        // command, its helper and the login callback.
        if (procedureStatus.isConclusive()) {
            ourConnection.setHelper(null);
            ourConnection.setLoginProcess(null);
            ourConnection.setTargetCommand(null);
        }
    }

    @Override
    public void prepareInvoke() {
        this.getData(REQUIRED.REQUIRED_PARAMS);
    }

    /**
     * Appends services to the list already stored under AVAILABLE_SERVICESae, or to a new list
     * when none is stored, then writes the list back. A stored value that is not a List makes the
     * cast throw ClassCastException. Names that are already present are appended again.
     */
    public static void AppendEnabledServices(final Data data, final String... enabledServices) {
        List<Services> lServicesEnabled = (List<Services>) data.get(RESPONSES.AVAILABLE_SERVICESae);
        if (lServicesEnabled == null) lServicesEnabled = new ArrayList<>(Services.values().length + 2);
        for (final String mService : enabledServices) {
            // fromHash compares String.hashCode of the service name, so the input must be a
            // ServiceEnum value such as "VPNe", not a constant name such as "VPN". A string that
            // matches no service adds null to the list.
            lServicesEnabled.add(Services.fromHash(mService.hashCode()));
        }
        data.putData(RESPONSES.AVAILABLE_SERVICESae, lServicesEnabled);
    }

    private JSONObject ModifyType(final String acountType, final String api_key, final String order_id) {
        return null;
    }

    private JSONObject createPriWifiOrder(final String service) {
        return null;
    }

    private JSONObject retrievePriWifiOrder(final String order_id) {
        return null;
    }

    /**
     * Data keys used by the factories; commonSetup writes EMAILs, PASSWORDs and ACCOUNT_TYPEe, and
     * forAppendActivation writes REQ_SERVICESe.
     */
    public interface REQUIRED {
        String ACCOUNT_TYPEe = "ACCOUNT_TYPEe";
        String EMAILs = "EMAILs";
        String PASSWORDs = "PASSWORDs";
        String REQUESTie = "REQUESTie";
        String REQUIRED_PARAMS = "REQUIRED_PARAMS";
        String REQ_SERVICESe = "REQ_SERVICESe";
    }

    public interface RESPONSES {
        String AVAILABLE_SERVICESae = "AVAILABLE_SERVICESae";
        String ENABLED_SERVICESae = "ENABLED_SERVICESae";
        String PERMISSIONSas = "VPN_PERMISSIONSas";
        String STATEie = "VPN_STATEie";
    }

    public interface ACCOUNT_TYPEie {
        String PAID = "PAID";
        String TRIAL = "TRIAL";
        String Default = "DEFAULT";
    }

    /**
     * These strings, not the Services constant names, are what fromHash and the translate methods
     * match against.
     */
    public interface ServiceEnum {
        String VPN = "VPNe";
        String PARENTAL_CONTROL = "PARENTAL_CONTROLe";
        String AD_BLOCKING = "AD_BLOCKINGe";
        String DATA_COMPRESSION = "DATA_COMPRESSIONe";
    }

    public interface ServiceEnumId {
        String VPN = "0";
        String DATA_COMPRESSION = "10";
        String PARENTAL_CONTROLS = "1000";
        String AD_BLOCKING = "100000";
    }

    /**
     * Each constant carries a service-name string, a second name, an id string and a bit flag.
     */
    public enum Services {
        /**
         * Flags are distinct single bits (0x02, 0x04, 0x08, 0x10), so they can be OR-ed together,
         * and getFlag always adds VPN's bit.
         */
        VPN(ServiceEnum.VPN, "VPN", ServiceEnumId.VPN, 0x02),
        PARENTAL_CONTROL(ServiceEnum.PARENTAL_CONTROL, "CHILD_SERVICES", ServiceEnumId.PARENTAL_CONTROLS, 0x04),
        AD_BLOCKING(ServiceEnum.AD_BLOCKING, "ADBLOCK", ServiceEnumId.AD_BLOCKING, 0x08),
        DATA_COMPRESSION(ServiceEnum.DATA_COMPRESSION, "PRIVATE_WIFI", ServiceEnumId.DATA_COMPRESSION, 0x010);


        private final String myServiceName;
        private final String myServiceNameId;
        private final String myTelveLixName;
        private final int myFlag;

        /**
         * The parameter order is service name, second name, id, flag, which differs from the field
         * declaration order; a new constant must follow the parameter order.
         */
        Services(String name, final String myTelveLixName, final String nameId, final int flag) {
            this.myServiceName = name;
            this.myTelveLixName = myTelveLixName;
            this.myServiceNameId = nameId;
            this.myFlag = flag;
        }

        /**
         * Linear search over the constants in declaration order that returns the first whose
         * service-name hash equals the argument, or null when none does.
         */
        public static Services fromHash(final int serviceHash) {
            for (final Services servic : values()) {
                if (servic.getHash() == serviceHash) return servic;
            }
            return null;
        }

        /**
         * Keeps constants whose service name appears in the list, in declaration order, and then
         * appends VPN if anything matched. For example, ["AD_BLOCKINGe"] gives [AD_BLOCKING, VPN],
         * ["VPNe"] gives [VPN, VPN], and an empty list gives an empty result.
         */
        public static ArrayList<Services> translate(final List<String> servicesName) {
            final ArrayList<Services> lServices = new ArrayList<>(Services.values().length);
            for (final Services l : values()) if (servicesName.contains(l.getServiceName())) lServices.add(l);
            if (lServices.size() > 0) lServices.add(Services.VPN);
            return lServices;
        }

        /**
         * Maps constants to their service names in argument order, keeping any duplicates.
         */
        public static ArrayList<String> translate(final Services... servicesName) {
            final ArrayList<String> lServices = new ArrayList<>(servicesName.length);
            for (final Services l : servicesName) lServices.add(l.getServiceName());
            return lServices;
        }

        /**
         * Same matching as the List overload but without adding VPN; input duplicates and unknown
         * names have no effect. For example, ("DATA_COMPRESSIONe", "VPNe") gives [VPN,
         * DATA_COMPRESSION].
         */
        public static ArrayList<Services> translate(final String... servicesName) {
            final ArrayList<Services> lServices = new ArrayList<>(Services.values().length);
            final List<String> t = Arrays.asList(servicesName);
            for (final Services l : values()) if (t.contains(l.getServiceName())) lServices.add(l);
            return lServices;
        }

        /**
         * Returns the flag for a Service combined with the VPN flag
         */
        public int getFlag() {
            // For AD_BLOCKING this is 0x08 | 0x02 = 0x0A; for VPN it stays 0x02.
            int lFlag = getPureFlag();
            lFlag |= VPN.getPureFlag();
            return lFlag;
        }

        /**
         * Get the PriWifi Name
         * @return type as known PriWifi
         */
        public String getTelveLixName() {
            return myTelveLixName;
        }

        /**
         * Grab the Pure Integer ID of this Object
         *
         * @return int
         */
        public int getHash() {
            // String.hashCode is fully specified by Java, so this value is the same across runs
            // for the same name.
            return getServiceName().hashCode();
        }

        /**
         * Returns the Flag without its dependencies
         */
        public int getPureFlag() {
            return this.myFlag;
        }

        /**
         * gets the name of the service being defined as an id (number String)
         */
        public String getServiceId() {
            return myServiceNameId;
        }

        /**
         * gets the name of the service as a String
         *
         * @return the name
         */
        public String getServiceName() {
            return this.myServiceName;
        }

    }

    /**
     * Codes are distinct within this interface, but 4, 5 and 6 also appear in REQUESTie, so state
     * and request values must not be mixed.
     */
    public interface STATEie {
        int NEEDS_PERMISSION = 0x00;
        int VPN_SERVICE_INTENT = 0x04;
        int ACTIVATING = 0x01;
        int ACTIVATED = 0x02;
        int DEACTIVATED = 0x03;
        int DISCONNECTED = 0x05;
        int TERMINATED = 0x06;
    }

    /**
     * Values stored in myRequest; no factory here sets CHECK.
     */
    public interface REQUESTie {
        int ACTIVATE = 0x04;
        int DEACTIVATE = 0x05;
        int CHECK = 0x06;
    }

    private interface PriWifiSku {
        String MONTHLY = "PC_M_1";
        String TRIAL = "PC_T_1";
    }

    public interface ProcessCodes
    {
        String C_NEEDS_VPN_PERMISSION_PROMPT = "C01";
        String C_DEACTIVATED = "C02";

        String E_NEEDS_PERMISSIONS = "E01";
        String E_VPN_PERMISSION_INTENT = "E02";
        String E_NEVER_ACTIVATED = "E03";
        String E_CANNOT_MODIFY_SKU = "E04";
        String E_MISSING_REQUIRED = "E05";
        String E_MISSING_TOKEN = "E06";
        String E_CANNOT_CREATE = "E07";
        String E_SERVICES_NOT_SUCCESSFUL = "E08";
        String E_MISSING_SKU = "E09";
        String E_NO_MORE_DEVICES = "E10";
        String E_ALREADY_IN_USE = "E11";
        String E_CANNOT_REACH_SERVER = "E12";

        String I_USER_CREATION = "I01";

        String P_LOGIN = "P01";
        String P_GATHERING_INFO = "P02";
        String P_ACTIVATING = "P03";
        String P_PREPARING_SYSTEM = "P04";
        String P_CREATING_ACCOUNT = "P05";
        String P_RETRIEVING_ACCOUNT = "P06";
        String P_ENABLING_SERVICES = "P07";

        String F_CANNOT_LOGIN = "F01";
        String F_DISCONNECTED = "F02";
    }

    interface UrlBase
    {
        final String base = "https://whitelabelapi.privatewifi.com/partner?";
        final String creds = "&distributor_id=DISTRIBUTOR_ID&distributor_password=DISTRIBUTOR_PASSWORD";
    }

    @Override
    public String getErrorCode() {
        return "WSV";
    }


    void broadcastAvailableServices(final Collection<Services> services) {
    }

    void broadcastEnabledServices(final Collection<Services> services) {
    }

    void broadcastState(final int state) {
        // Uses the helper set through setHelper, or the default one; the myHelper field here is
        // never assigned.
        ((AndroidCentralizedCommandHelper) getTypedHelper()).getActivity();
    }

    public Intent getNeededResultIntent() {
        return this.myPriWifiIntent;
    }

    @Override
    public Object tickProcedure(final ProcedureRequestDelegate<?> delegate) {
        return null;
    }

    @Override
    public boolean needsNetwork() {
        return this.myStateIsActivate;
    }

    public boolean needsVpnIntent() throws Exception {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return this.myStateIsActivate;
    }

    @Override
    public void requestProcedureCancel() {
        super.requestProcedureCancel();
    }

    /**
     * Checks whether two account types match
     *
     * @param type1
     * @param type2
     * @return True if matching
     */
    private static boolean isMatchingTypes(final String type1, final String type2) {
        return true;
    }

    /**
     * Creates a command that activates the given services
     */
    public static WebSafeVpn forActivate(final String email, final String password, final String accountType, final String... services) {
        // Writes the request code, then the credentials into Data, and also keeps the password in
        // its own field. Services go through translate(String...), so unknown names are dropped
        // and VPN is not added automatically; for example, ("AD_BLOCKINGe", "VPNe") yields [VPN,
        // AD_BLOCKING].
        final WebSafeVpn command = new WebSafeVpn();
        command.myRequest = REQUESTie.ACTIVATE;
        commonSetup(command.getData(), email, password, accountType);
        command.myPassword = password;
        command.myRequestedServices.addAll(Services.translate(services));
        return command;
    }

    /**
     * Falls back to CONST_PASSWORD as the password.
     */
    public static WebSafeVpn forActivate(final String email, final String accountType, final String... services) {
        return forActivate(email, WebSafeVpn.CONST_PASSWORD, accountType, services);
    }

    /**
     * Creates a command that adds the given services to the requested ones
     */
    public static WebSafeVpn forAppendActivation(final String email, final String password, final String accountType, final String... services) {
        // Unlike forActivate, this factory keeps requested services in Data under REQ_SERVICESe
        // instead of myRequestedServices and does not copy the password into its field.
        final WebSafeVpn command = new WebSafeVpn();
        final Data d = command.getData();
        command.myRequest = REQUESTie.ACTIVATE;
        commonSetup(d, email, password, accountType);
        // REQ_SERVICESe is never written by commonSetup, so on a fresh command an empty list is
        // created and stored after the loop.
        Object service = d.get(REQUIRED.REQ_SERVICESe);
        if (service == null) service = new ArrayList<Services>(Services.values().length);
        // Each name is resolved through fromHash, so a name that matches no service adds null.
        for (final String s : services) {
            if (((List) service).contains(s)) continue;
            ((List) service).add(Services.fromHash(s.hashCode()));
        }
        d.putData(REQUIRED.REQ_SERVICESe, service);
        commonSetup(d, email, password, accountType);
        return command;
    }

    /**
     * Creates a command that deactivates the services
     */
    public static WebSafeVpn forDeactivate() {
        // Only the request code is set; no credentials are written to Data and myRequestedServices
        // stays empty.
        final WebSafeVpn command = new WebSafeVpn();
        command.myRequest = REQUESTie.DEACTIVATE;
        return command;
    }
}
