/*
 * Shows live call diagnostics in a WebView page that polls this activity through a JavaScript
 * bridge. The wrapped MasStatsBase reports connection, traffic, VoIP and seamless-event updates
 * through overridden callbacks. Those callbacks turn each update into capped history lists or
 * single fields, and the bridge methods return them as JSON strings. onResume starts the stats
 * source and loads the diagnostics page. onPause hides the page and schedules a stop one minute
 * later, which a resume cancels, while onDestroy stops at once. Each history list is locked on
 * itself, because bridge methods run on a WebView background thread.
 */
package com.galvilio.mas.callDiag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvilio.mas.MasStatsBase;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfaceTrafficStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.quality.QNS;
import com.galvilio.service.types.InterfaceType;
import com.galvilio.utilities.JSInterfaceUtils;
import com.galvilio.utilities.ValueTimePair;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint warning is suppressed because onCreate turns JavaScript on for the WebView so the page
 * can reach the bridge.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CallDiagnosticsBase extends Activity {
    
    /**
     * Snapshot of a cumulative byte counter with its millisecond timestamp; two consecutive
     * snapshots give the throughput over the gap between them.
     */
    private class BytesAtTime {
        public final long bytes;
        public final long time;
     
        public BytesAtTime(long time, long bytes) {
            this.time = time;
            this.bytes = bytes;
        }
    }
    
    /**
     * Created in the constructor as an anonymous subclass whose callbacks fill the fields below.
     */
    private final MasStatsBase masStats;
    private static final String JS_INTERFACE = "JSInterface";
    
    /**
     * Handed to the page unchanged through getMillisPerPixel.
     */
    private static final int MS_PER_PIXEL = 150;
    /**
     * Upper bound on entries in every history list; when it is exceeded the oldest entries are
     * removed from the front.
     */
    private static final int HISTORY_SIZE = 60;
    /**
     * The pattern gives at most two decimals and no leading zero, so 3.456 becomes "3.46" and 0.5
     * becomes ".5".
     */
    private static final DecimalFormat mosFormatter = new DecimalFormat(".##");

    private TextView connectionStatusText;
    private WebView webView;

    private Handler handler;
    
    /**
     * Returning true consumes every touch, so the WebView never scrolls or reacts to taps.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) { return true; }
    };
    
    /**
     * Previous Mobile snapshot, null before the first sample and after stopAndClearMasStats; while
     * null, the next sample only sets the baseline.
     */
    private BytesAtTime mobileBytes;
    private final List<ValueTimePair> mobileTrafficStats = new ArrayList<ValueTimePair>();
    private BytesAtTime wifiBytes;
    private final List<ValueTimePair> wifiTrafficStats = new ArrayList<ValueTimePair>();
    private final List<ValueTimePair> callQualityHistory = new ArrayList<ValueTimePair>();
    /**
     * -1 means unknown, and the bridge returns null for it; the same holds for audioLoss.
     */
    private byte callEfficiency = -1;
    private int audioLoss = -1;
    /**
     * Stays empty until an event passes the scheduler filter in seamlessEventUpdated.
     */
    private String callEvent = "";

    /**
     * Posted to the handler so the TextView is changed on the thread that created the handler in
     * onCreate.
     */
    private Runnable connectionChangedRunnable = new Runnable() {
        @Override
        public void run() {
            updateConnectionText();
        }
    };
    
    /**
     * Scheduled by onPause and cancelled by onResume and onDestroy.
     */
    private Runnable stopMasStats = new Runnable() {
        @Override
        public void run() {
            stopAndClearMasStats();
        }
    };

    public CallDiagnosticsBase(short masHostId, String masClientRunnerDir, String masClientCtrlSockName) {
        // handler is only assigned in onCreate, and masStats is started only in onResume, which
        // runs after onCreate.
        masStats = new MasStatsBase(masHostId, masClientRunnerDir, masClientCtrlSockName) {

            @Override
            protected void connectionChanged() {
                handler.post(connectionChangedRunnable);
            }

            @Override
            protected void trafficStatsUpdated() {
                // Both interfaces are sampled on every traffic update, each into its own history
                // list.
                saveTrafficHistory(InterfaceType.Mobile, mobileTrafficStats);
                saveTrafficHistory(InterfaceType.WiFi, wifiTrafficStats);
            }

            @Override
            protected void voipStatsUpdated() {
                // A local copy makes every check and read below use the same update object.
                final VoipStatsUpdate voipStats = this.voipStats;

                // A missing or negative MOS is recorded as 0, so each update still adds one point
                // to the history.
                float mos = 0;
                if (voipStats != null && voipStats.hasMos() && voipStats.getMos() >= 0) {
                    mos = voipStats.getMos().floatValue();
                }

                final long now = System.currentTimeMillis();

                synchronized (callQualityHistory) {
                    callQualityHistory.add(new ValueTimePair(mos, now));

                    while (callQualityHistory.size() > HISTORY_SIZE) {
                        callQualityHistory.remove(0);
                    }
                }

                // Both values are reset on each update, so an update that lacks a field shows as
                // unknown instead of keeping the older value.
                audioLoss = -1;
                callEfficiency = -1;
                if (voipStats != null) {
                    if (voipStats.hasAudioLoss()) {
                        audioLoss = voipStats.getAudioLoss();
                    }

                    // Calculate call efficiency
                    if (voipStats.hasTotalData() && voipStats.hasUniqueData()) {
                        // A total below 1 counts as 100% efficiency and avoids dividing by zero.
                        if (voipStats.getTotalData().longValue() < 1) {
                            callEfficiency = 100;
                        } else {
                            // Example: 900 unique over 1000 total gives 0.9, which becomes 90;
                            // more unique than total data is clamped to 100.
                            double efficiency = ((double) voipStats.getUniqueData())
                                / voipStats.getTotalData().longValue();
                            int eff = (int) (100.0 * efficiency);
                            if (eff > 100) {
                                eff = 100;
                            }
                            callEfficiency = (byte) eff;
                        }
                    }
                }
            }

            @Override
            protected void seamlessEventUpdated() {
                // A null event leaves the previous callEvent text in place.
                if (seamlessEvent != null) {
                    String eventText = "";
                    SeamlessEventUpdate update = seamlessEvent.getUpdate();

                    // Events are accepted from any scheduler when no default is set, otherwise
                    // only from the default one; all others are ignored.
                    if (getDefaultScheduler() == null || update.getScheduler() == getDefaultScheduler()) {
                        // Event types not listed here leave eventText empty.
                        if (update.getEventType() == SeamlessEventUpdate.EventType.BadQuality)
                            eventText = "Bad Quality";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.NetworkSlow)
                            eventText = "Network Slow";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.BadQualityTrend)
                            eventText = "Quality Worsened";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.GoodQualityTrend)
                            eventText = "Quality Improved";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.NetworkLoss)
                            eventText = "Network Lost";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.NewNetwork)
                            eventText = "New Network";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.NetworkTest)
                            eventText = "Network Test";
                        else if (update.getEventType() == SeamlessEventUpdate.EventType.NoGoodNetwork)
                            eventText = "No Good Network";
    
                        InterfaceType ifType = seamlessEvent.getIfaceType();
    
                        // Replication takes precedence over the interface name; for example,
                        // NetworkLoss while replicating gives "Network Lost: Replicating".
                        if (update.hasIsReplicating() && update.getIsReplicating()) {
                            if (eventText.length() <= 0)
                                eventText = "Replicating";
                            else
                                eventText += ": Replicating";
                        } else if (ifType != null) {
                            if (eventText.length() <= 0)
                                eventText = "Using " + ifType.toString();
                            else
                                eventText += ": Using " + ifType.toString();
                        }
    
                        // This can be an empty string when there is no label, no replication and
                        // no interface type.
                        callEvent = eventText;
                    }
                }
            }
        };
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loaded before anything calls QNS.getMosVoip in formatStatsJson.
        QNS.loadLibraries(this);
        
        // A Handler built with no arguments binds to the looper of the calling thread, which here
        // is the thread running onCreate.
        handler = new Handler();

        setContentView(R.layout.activity_calldiag);

        connectionStatusText = (TextView) findViewById(R.id.calldiag_diagnostics_connectionText);
        
        webView = (WebView) findViewById(R.id.calldiag_diagnostics_webview);
        webView.setOnTouchListener(touchListener);
        webView.getSettings().setJavaScriptEnabled(true);  // enable JavaScript
        
        // Page scripts call these methods; each returns JSON text, or null when there is nothing
        // to report.
        JSInterface jsInterface = new JSInterface() {
            @Override
            @JavascriptInterface
            public int getDelay() {
                // Always 1.
                return 1;
            }
            
            @Override
            @JavascriptInterface
            public int getMillisPerPixel() {
                return MS_PER_PIXEL;
            }
            
            @Override
            @JavascriptInterface
            public String getCallQuality() {
                synchronized (callQualityHistory) {
                    // Takes the same list lock as the writers, so the list cannot be trimmed while
                    // it is being formatted.
                    return JSInterfaceUtils.formatMostRecent(callQualityHistory);
                }
            }
            
            @Override
            @JavascriptInterface
            public String getCallQualityHistory() {
                synchronized (callQualityHistory) {                    
                    return JSInterfaceUtils.formatHistory(callQualityHistory);
                }
            }
            
            @Override
            @JavascriptInterface
            public String getAudioLoss() {
                // Returns text such as { "value": 3} only once a loss value is known.
                if (audioLoss >= 0) {
                    return "{ \"value\": " + audioLoss + "}";
                }
                return null;
            }
            
            @Override
            @JavascriptInterface
            public String getCallEfficiency() {
                if (callEfficiency >= 0) {
                    return "{ \"value\": " + callEfficiency + "}";
                }
                return null;
            }
            
            @Override
            @JavascriptInterface
            public String getLastCallEvent() {
                // Read without a lock; the field only ever holds a whole String reference.
                return callEvent;
            }

            @Override
            @JavascriptInterface
            public String getMobileThroughput() {
                synchronized (mobileTrafficStats) {                    
                    return JSInterfaceUtils.formatMostRecent(mobileTrafficStats);
                }
            }
            
            @Override
            @JavascriptInterface
            public String getMobileThroughputHistory() {
                synchronized (mobileTrafficStats) {                    
                    return JSInterfaceUtils.formatHistory(mobileTrafficStats);
                }
            }
            
            @Override
            @JavascriptInterface
            public String getMobileStats() {
                // Returns null until masStats has both a status and link stats for the interface.
                return formatStatsJson(masStats.getStatusForIface(InterfaceType.Mobile),
                        masStats.getStatsForIface(InterfaceType.Mobile));
            }
            
            @Override
            @JavascriptInterface
            public String getWifiThroughput() {
                synchronized (wifiTrafficStats) {                    
                    return JSInterfaceUtils.formatMostRecent(wifiTrafficStats);
                }
            }
            
            @Override
            @JavascriptInterface
            public String getWifiThroughputHistory() {
                synchronized (wifiTrafficStats) {                    
                    return JSInterfaceUtils.formatHistory(wifiTrafficStats);
                }
            }

            @Override
            @JavascriptInterface
            public String getWifiStats() {
                return formatStatsJson(masStats.getStatusForIface(InterfaceType.WiFi),
                        masStats.getStatsForIface(InterfaceType.WiFi));
            }
        };
        // addJavascriptInterface exposes the object to page scripts under the global name
        // "JSInterface".
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_calldiag, menu);
        return true;
    }
    
    /**
     * Builds text such as {"conn": true,"rtt": 40,"jitter": 5,"loss": 2,"mos": ...}; a
     * disconnected interface gives just {"conn": false}.
     */
    private static String formatStatsJson(IfaceStatus status, LinkStatsUpdate.LinkStats stats) {
        
        if (status == null || stats == null) {
            return null;
        }
        
        StringBuilder builder = new StringBuilder();
        
        builder.append("{");
            
        boolean connected = status == IfaceStatus.Connected;
        
        builder.append("\"conn\": ").append(connected ? "true" : "false");
        
        // RTT, jitter, loss and MOS are added only when the interface is connected.
        if (connected) {
        
            int rtt = -1;
            int jitter = -1;
            int loss = -1;

            // RTT
            if (stats.hasClientSpecific() && stats.getClientSpecific().hasLinkRtt()) {
                rtt = stats.getClientSpecific().getLinkRtt();
                builder.append(",").append("\"rtt\": ").append(rtt);
            }
            
            // Jitter
            if (stats.hasClientSpecific() && stats.getClientSpecific().hasLinkJitter()) {
                jitter = stats.getClientSpecific().getLinkJitter();
                builder.append(",").append("\"jitter\": ").append(jitter);
            }
            
            // Loss
            if (stats.hasClient()) {
                // If client stats exist but report no packet loss, loss is shown as 0.
                Byte value = 0;
                if (stats.getClient().hasPacketLoss()) {
                    value = stats.getClient().getPacketLoss();
                }
                loss = value;
                builder.append(",").append("\"loss\": ").append(loss);
            }
            
            // MOS
            if (rtt >= 0 && jitter >= 0 && loss >= 0) {
                final double mos = QNS.getMosVoip(rtt, jitter, loss);
                builder.append(",").append("\"mos\": ").append(mosFormatter.format(mos));
            }
        }
        builder.append("}");
        
        return builder.toString();
    }
    
    /**
     * Computes kbit/s from the change in received plus sent bytes since the previous snapshot.
     * Example: 128000 bytes more after 1000 ms gives 128000*8/1024 = 1000 kbit, which is 1000
     * kbit/s.
     */
    private void saveTrafficHistory (InterfaceType ifType, List<ValueTimePair> trafficHistory) {
        final MasIfaceTrafficStatsUpdate.TrafficStats stats = masStats.getTrafficForIface(ifType);
        
        final long now = System.currentTimeMillis();

        // When a counter is missing, no point is added and the previous baseline is kept.
        if (stats != null && stats.hasBytesRcvd() && stats.hasBytesSent()) {
            final BytesAtTime current = new BytesAtTime(now, stats.getBytesRcvd() + stats.getBytesSent());
            
            BytesAtTime old = null;
            if (ifType == InterfaceType.Mobile) {
                old = mobileBytes;
            } else if (ifType == InterfaceType.WiFi) {
                old = wifiBytes;
            }

            // The first snapshot after a reset only sets the baseline and adds no point.
            if (old != null) {
                final long ms = current.time - old.time;
                // The byte difference and the multiplication by 8 use long arithmetic before the
                // float division by 1024.
                final float kBits = (current.bytes - old.bytes) * 8 / 1024.0f;
                final float throughput = kBits / (ms / 1000.0f);
                
                synchronized (trafficHistory) {
                    trafficHistory.add(new ValueTimePair(throughput, now));

                    while (trafficHistory.size() > HISTORY_SIZE) {
                        trafficHistory.remove(0);
                    }
                }
            }

            // The current snapshot becomes the baseline for the next update.
            if (ifType == InterfaceType.Mobile) {
                mobileBytes = current;
            } else if (ifType == InterfaceType.WiFi) {
                wifiBytes = current;
            }
        }
    }
    
    private void updateConnectionText () {
        if (!masStats.isConnected()) {
            connectionStatusText.setText(R.string.calldiag_disconnected);
        } else {
            connectionStatusText.setText(R.string.calldiag_connected);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Stats keep running for 60000 ms after pausing, so returning within a minute keeps the
        // histories.
        handler.postDelayed(stopMasStats, 60000);

        // The page is hidden and swapped for a static paused page, so the diagnostics page stops
        // running while the activity is in the background.
        webView.setVisibility(View.INVISIBLE);
        webView.loadUrl("file:///android_asset/infAppPaused.html");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Started on every resume; the pending stop is removed afterwards, so a stop queued by
        // onPause cannot fire.
        masStats.start(this.getApplicationContext());
        handler.removeCallbacks(stopMasStats);

        // Reloading the page restarts its scripts, which then read the histories that were kept.
        webView.loadUrl("file:///android_asset/smoothie_call_diagnostics.html");
        webView.setVisibility(View.VISIBLE);
        
        // Sets the text at once instead of waiting for the next connection callback.
        updateConnectionText();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Stops now and drops any delayed stop left over from onPause.
        stopAndClearMasStats();
        handler.removeCallbacks(stopMasStats);
    }
    
    /**
     * Also clears the histories and both baselines, so the next start builds throughput from fresh
     * snapshots.
     */
    private void stopAndClearMasStats() {
        masStats.stop();
        
        callQualityHistory.clear();
        
        mobileBytes = null;
        mobileTrafficStats.clear();
        
        wifiBytes = null;
        wifiTrafficStats.clear();
    }
    
    @SuppressWarnings("unused")
    private interface JSInterface {
        @JavascriptInterface
        int getDelay();
        
        @JavascriptInterface
        int getMillisPerPixel();
        
        @JavascriptInterface
        String getCallQuality();
        
        @JavascriptInterface
        String getCallQualityHistory();
        
        @JavascriptInterface
        String getAudioLoss();
        
        @JavascriptInterface
        String getCallEfficiency();
        
        @JavascriptInterface
        String getLastCallEvent();
        
        @JavascriptInterface
        String getMobileStats();
        
        @JavascriptInterface
        String getMobileThroughput();
        
        @JavascriptInterface
        String getMobileThroughputHistory();
        
        @JavascriptInterface
        String getWifiStats();
        
        @JavascriptInterface
        String getWifiThroughput();
        
        @JavascriptInterface
        String getWifiThroughputHistory();
    }
}
