/*
 * Runs a network quality test over a local control socket: startNetworkTest sends a
 * StartNetworkTest request, updateNetworkTest sends new limits, and the two handlers registered in
 * the constructor react to NetworkTestResult and SimpleResponse messages. The isTestInProgress
 * flag is the shared state. It gates updates and incoming messages, and both completion and
 * failure clear it and stop the socket manager before calling the subclass callbacks
 * networkTestComplete or networkTestFailed. A socket disconnect while a test runs becomes a
 * failure. A request ID counter lets start responses be matched to the latest start.
 */
package com.galvilio.mas.sdk.internal;

import android.content.Context;

import com.galvilio.mas.sdk.networkTest.MasNetworkTest;
import com.galvilio.mas.sdk.networkTest.TestResult;
import com.galvilio.mas.sdk.networkTest.TestType;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.SimpleResponse;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestResult;
import com.galvilio.protocol.auto.ctrl.mas.NetworkTestType;
import com.galvilio.protocol.auto.ctrl.mas.StartNetworkTest;
import com.galvilio.protocol.auto.ctrl.mas.UpdateNetworkTest;
import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;
import com.galvilio.protocol.ctrl.ProtocolMessageHandler;
import com.galvilio.protocol.ctrl.SocketMessageManager;
import com.galvilio.utilities.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Network test logic.
 * Started by startNetworkTest(testType, duration, criteria).
 * <p>
 * After the test is done the result (QualityScore, QualityMetrics) is delivered through networkTestComplete,
 * or an error through networkTestFailed.
 */
public abstract class MasNetworkTestCore {
    //  =================    Private constants =================
    private static final String TAG = MasNetworkTestCore.class.getName();

    /**
     * Durations below these floors are raised to them, not rejected; for example a start with 300
     * ms sends 500, and an update with 150 ms sends 200.
     */
    private static final int MIN_START_DURATION = 500;
    private static final int MIN_UPDATE_DURATION = 200;

    /**
     * Passed as the connect timeout each time the socket manager is started in startNetworkTest.
     */
    private static final int SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT = 200;

    private final Context context;

    /**
     * Relative path "mas/s", which is joined with the context's files directory only when a test
     * starts.
     */
    private final String masClientCtrlSockPath;
    /**
     * Filled by createMsgHandlers in the constructor, and each handler is then registered with the
     * socket manager.
     */
    private final List<ProtocolMessageHandler> msgHandlers = new ArrayList<>();

    /**
     * Owns the control socket; its disconnect hook turns a drop during a test into SocketFailed,
     * which failNetworkTest maps to ServiceCommunicationError.
     */
    private final SocketMessageManager socketMessageManager = new SocketMessageManager() {
        @Override
        protected void socketConnected() {
            Logger.d(TAG, "SocketMessageManager connected");
        }

        @Override
        protected void socketDisconnected() {
            // stopNetworkTest clears the flag before stopping the manager, so if stopping reports
            // a disconnect here, no second failure is raised.
            if (isTestInProgress()) {
                Logger.d(TAG, "SocketMessageManager disconnected; Failing test");
                failNetworkTest(ErrorCode.SocketFailed);
            }
        }
    };

    /// A counter used to generate a new request ID
    private int startRequestID = 0;
    /// Set to true when the test is in progress
    private boolean isTestInProgress = false;

    // ================= Public interface =================


    /**
     * Creates a network test core,
     * which uses a given context for accessing Mas files,
     * and delivers the result through networkTestComplete / networkTestFailed.
     *
     * @param context Context.
     *                Required for resolving Mas files path.
     */
    protected MasNetworkTestCore(Context context) {
        // The context is needed later for the files directory that anchors the socket path.
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        this.context = context;
        this.masClientCtrlSockPath = new File("mas", "s").toString();

        // Handlers must exist before the loop below registers them with the socket manager.
        this.createMsgHandlers();

        for (ProtocolMessageHandler msgHandler : this.msgHandlers) {
            this.socketMessageManager.setHandler(msgHandler);
        }
    }

    /**
     * Check if test is in progress.
     *
     * @return True if the test is in progress. False otherwise.
     */
    public boolean isTestInProgress() {
        return this.isTestInProgress;
    }

    /**
     * Start a network test of a given type and duration.
     *
     * @param type       Semantic scenario of the test.
     * @param durationMs Duration in milliseconds
     *                   (measurement will stop as soon as this time passes
     *                   or as soon as the given early return criteria is satisfied).
     * @return True if started test. False otherwise.
     */
    public boolean startNetworkTest(TestType type, int durationMs, QualityCriteria criteria) {
        // Only one test runs at a time; a second start returns false and leaves the running test
        // untouched.
        if (this.isTestInProgress) {
            Logger.e(TAG, "Can't start a test; Test already in progress");
            return false;
        }

        // Without a files directory the socket path cannot be built.
        if (this.context.getFilesDir() == null) {
            Logger.e(TAG, "Can't start a test; Invalid context files directory");
            return false;
        }

        if (durationMs < MIN_START_DURATION) {
            Logger.e(TAG, "Duration " + durationMs + " ms is less than " + MIN_START_DURATION + " ms; " +
                    "Using " + MIN_START_DURATION + " ms instead");
        }

        final StartNetworkTest startMsg = new StartNetworkTest();

        // Same clamp as the log above; for example 499 becomes 500, while 500 and above are sent
        // unchanged.
        startMsg.setDuration(durationMs < MIN_START_DURATION ? MIN_START_DURATION : durationMs);
        startMsg.setHostId(MasClientController.MAS_HOST_ID);

        // Only VoIP maps to a protocol type; any other TestType returns false before the socket is
        // touched.
        switch (type) {
            case VoIP:
                startMsg.setTestType(NetworkTestType.VoIP);
                break;
            default:
                Logger.e(TAG, "Can't start a test; Test type " + type.toString() + " is not valid");
                return false;
        }

        // Criteria with no threshold set are dropped rather than sent as an empty field.
        if (criteria != null && this.hasCriteria(criteria)) {
            startMsg.setEarlyReturnCriteria(criteria);
        }

        Logger.d(TAG, "Starting test");
        // A still-connected manager is reused; otherwise it is started as a filesystem-path client
        // at filesDir/mas/s, and a failed start returns false with the flag still false.
        if (!this.socketMessageManager.isConnected()) {
            if (!this.socketMessageManager.start(
                    new File(this.context.getFilesDir(), this.masClientCtrlSockPath).toString(),
                    SocketMessageManager.LocalServerMode.FilesystemPathClient,
                    SOCKET_MESSAGE_MANAGER_CONNECT_TIMEOUT)) {
                Logger.e(TAG, "Can't start a test; Socket message manager failed to start");
                return false;
            }
        }

        // Pre-increment makes the first ID 1; the SimpleResponse handler compares start responses
        // against this latest value only.
        startMsg.setRequestId(++this.startRequestID);

        // The flag is set only past the early returns above, so they leave the core idle, and before
        // the send, so an answer that comes at once finds the test running.
        this.isTestInProgress = true;
        Logger.d(TAG, "Sending start request");
        this.socketMessageManager.send(startMsg);

        return true;
    }

    /**
     * Update the network test with a new duration and criteria.
     *
     * @param durationMs Duration in milliseconds
     *                   (measurement will stop as soon as this time passes
     *                   or as soon as the given early return criteria is satisfied).
     * @return True on success. False otherwise.
     */
    public boolean updateNetworkTest(int durationMs, QualityCriteria criteria) {
        // Updates need a running test. They carry no request ID, so their responses are recognised
        // by request type instead.
        if (!this.isTestInProgress()) {
            Logger.d(TAG, "Can't update the test; No test in progress");
            return false;
        }

        if (durationMs < MIN_UPDATE_DURATION) {
            Logger.e(TAG, "Duration " + durationMs + " ms is less than " + MIN_UPDATE_DURATION + " ms; " +
                    "Using " + MIN_UPDATE_DURATION + " ms instead");
        }

        final UpdateNetworkTest updateMsg = new UpdateNetworkTest();

        // For example 150 ms is sent as 200 ms, and 250 ms is sent unchanged.
        updateMsg.setDuration(durationMs < MIN_UPDATE_DURATION ? MIN_UPDATE_DURATION : durationMs);
        updateMsg.setHostId(MasClientController.MAS_HOST_ID);

        if (criteria != null && this.hasCriteria(criteria)) {
            updateMsg.setEarlyReturnCriteria(criteria);
        }

        Logger.d(TAG, "Sending update request");
        // Returns true once sent; the service's reply to an update is only logged by the response
        // handler.
        this.socketMessageManager.send(updateMsg);
        return true;
    }

    /**
     * Stops network test.
     */
    public void stopNetworkTest() {
        // Clearing the flag first makes both message handlers and the disconnect hook ignore
        // anything that arrives afterwards. It is also called by the fail and complete paths, and
        // is harmless when idle.
        this.isTestInProgress = false;

        Logger.d(TAG, "Stopping the socket message manager");
        this.socketMessageManager.stop();
    }

    /// ==========================================================================================
    /// ================================  Private Methods  =======================================
    /// ==========================================================================================

    private boolean hasCriteria(QualityCriteria criteria) {
        // True if at least one threshold is set: qns or a MOS value in the score, or latency,
        // jitter or active packet loss in the metrics; other metric fields are not checked.
        if (criteria.hasQualityScore()) {
            final QualityScore qs = criteria.getQualityScore();

            if (qs.hasQns() || qs.hasMosWeb() || qs.hasMosVoip() || qs.hasMosVideo()) {
                return true;
            }
        }

        if (criteria.hasQualityMetrics()) {
            final QualityMetrics qm = criteria.getQualityMetrics();

            if (qm.hasLatency() || qm.hasJitter() || qm.hasActivePktLoss()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stopping first means the subclass callback sees isTestInProgress as false and may start a
     * new test from inside it.
     */
    private void failNetworkTest(ErrorCode eCode) {
        this.stopNetworkTest();

        MasNetworkTest.Error error;

        // NotAvailable and NotConnected become NoNetworkConnection, SocketFailed and ProtocolError
        // become ServiceCommunicationError, and every other code, including failure codes sent by
        // the service, becomes InternalError.
        switch (eCode) {
            case NotAvailable:
            case NotConnected:
                error = MasNetworkTest.Error.NoNetworkConnection;
                break;

            case SocketFailed:
            case ProtocolError:
                error = MasNetworkTest.Error.ServiceCommunicationError;
                break;

            default:
                error = MasNetworkTest.Error.InternalError;
                break;
        }

        this.networkTestFailed(error);
    }

    /**
     * Stops before the callback for the same reason as failNetworkTest, so a new test can be
     * started from networkTestComplete.
     */
    private void completeNetworkTest(NetworkTestResult result) {
        this.stopNetworkTest();

        // Score fields are read without has-checks, while the metrics below fall back to sentinel
        // values when absent.
        final QualityScore qs = result.getQualityScore();
        final QualityMetrics qm = result.getQualityMetrics();

        // Absent latency, jitter or packet loss become -1, and absent wifi RSSI, mobile signal
        // strength or mobile error rate become 99. Present values pass through byteValue or
        // intValue before being widened to int.
        this.networkTestComplete(new TestResult(
                new com.galvilio.quality.types.QualityScore(
                        qs.getQns().byteValue(),
                        qs.getMosWeb().floatValue(),
                        qs.getMosVoip().floatValue(),
                        qs.getMosVideo().floatValue()),
                new com.galvilio.quality.types.QualityMetrics(
                        !qm.hasLatency() ? -1 : qm.getLatency().intValue(),
                        !qm.hasJitter() ? -1 : qm.getJitter().intValue(),
                        !qm.hasActivePktLoss() ? -1 : (int) qm.getActivePktLoss().byteValue(),
                        !qm.hasWifiRssi() ? 99 : (int) qm.getWifiRssi().byteValue(),
                        !qm.hasMobileSignalStrength() ? 99 : (int) qm.getMobileSignalStrength().byteValue(),
                        !qm.hasMobileErrorRate() ? 99 : (int) qm.getMobileErrorRate().byteValue())
        ));
    }

    private void createMsgHandlers() {
        // A message with no code counts as success and completes the test.
        this.msgHandlers.add(new ProtocolMessageHandler<NetworkTestResult>(new NetworkTestResult()) {
            @Override
            protected void receivedMessage(NetworkTestResult message) {
                // Results arriving while idle, for example after a stop or an earlier failure, are
                // dropped.
                if (!MasNetworkTestCore.this.isTestInProgress) {
                    Logger.d(TAG, "Not running a test; Ignoring NetworkTestResult message");
                } else {
                    try {
                        // A result that fails validation ends the test with ProtocolError, which
                        // maps to ServiceCommunicationError.
                        message.validate();
                    } catch (CodecException e) {
                        Logger.e(TAG, "Got invalid test result");
                        MasNetworkTestCore.this.failNetworkTest(ErrorCode.ProtocolError);
                        return;
                    }
                    final short hostId = message.getHostId().shortValue();

                    // A result for another host is skipped without failing, so the test keeps
                    // waiting for its own result.
                    if (hostId != MasClientController.MAS_HOST_ID) {
                        Logger.d(TAG, "Received host ID " + hostId + " " +
                                "does not match expected host ID " + MasClientController.MAS_HOST_ID);
                        return;
                    }

                    // The service's own code is forwarded to failNetworkTest, so unmapped codes
                    // surface as InternalError.
                    if (message.hasCode() && message.getCode() != ErrorCode.Success) {
                        Logger.e(TAG, "Test result denotes failure; " + message.getCode().toString());

                        MasNetworkTestCore.this.failNetworkTest(message.getCode());
                        return;
                    }

                    Logger.d(TAG, "Got successful test result");

                    MasNetworkTestCore.this.completeNetworkTest(message);
                }
            }
        });

        // Handles start and update replies only as acknowledgements: a successful reply never
        // completes the test, only a NetworkTestResult does, while a failing start reply ends it.
        this.msgHandlers.add(new ProtocolMessageHandler<SimpleResponse>(new SimpleResponse()) {
            @Override
            protected void receivedMessage(SimpleResponse message) {
                if (!MasNetworkTestCore.this.isTestInProgress()) {
                    Logger.d(TAG, "Not running a test; Ignoring the response");
                } else {
                    try {
                        message.validate();
                    } catch (CodecException e) {
                        Logger.e(TAG, "Got an invalid response; Failing the test");
                        MasNetworkTestCore.this.failNetworkTest(ErrorCode.ProtocolError);
                        return;
                    }

                    // A reply that names no request type cannot be matched, so it fails the test.
                    if (!message.hasRequestType()) {
                        Logger.e(TAG, "Got a response to an unknown request; Failing the test");
                        MasNetworkTestCore.this.failNetworkTest(ErrorCode.ProtocolError);
                        return;
                    } else if (UpdateNetworkTest.DEF_TYPE.equals(message.getRequestType())) {
                        String resultStr = "";

                        if (message.hasCode()) {
                            resultStr = " Result code: " + message.getCode() + ";";
                        }

                        Logger.d(TAG, "Got a response to an update request;" + resultStr + " Ignoring");
                        return;
                    } else if (!message.hasRequestId()) {
                        Logger.d(TAG, "Got a response to a start request with no request ID; Ignoring");
                        return;
                    } else {
                        final int reqID = message.getRequestId().intValue();

                        // For example, if the counter is 3, a late reply with ID 2 from an earlier
                        // start is ignored.
                        if (reqID != MasNetworkTestCore.this.startRequestID) {
                            Logger.d(TAG, "Received request ID " + reqID + " " +
                                    "does not match expected request ID " + MasNetworkTestCore.this.startRequestID + "; Ignoring");
                            return;
                        }
                    }

                    // A matched start reply that is successful or has no code leaves the test
                    // running until its result arrives.
                    if (message.hasCode() && message.getCode() != ErrorCode.Success) {
                        Logger.e(TAG, "Response denotes failure: " + message.getCode().toString() + "; Failing the test");
                        MasNetworkTestCore.this.failNetworkTest(message.getCode());
                    }
                }
            }
        });
    }

    /// ================================  Methods that must be implemented by subclasses  =======================================
    /// An "Early return" or "Completion" callback for the network test
    protected abstract void networkTestComplete(TestResult result);

    /// A callback that will be called on errors
    protected abstract void networkTestFailed(MasNetworkTest.Error error);
}
