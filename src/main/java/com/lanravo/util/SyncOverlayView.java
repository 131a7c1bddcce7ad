/*
 * Shows live sync statistics as text in a debug overlay. A single SyncOverlayView inflates its
 * layout into a parent and renders the SyncOverlayData it was last given. Callers take the shared
 * Builder from Builder.getInstance, which resets every field, set the values they have, call
 * create, and pass the result to updateOverlay. The tick-rate and round-trip setters read the
 * view's static mData and the static update counters to keep running averages, so they only work
 * while the view exists; clearInstance drops the view, its data and both counters together. create
 * reuses one SyncOverlayData object, so each update overwrites the same instance.
 */
package com.lanravo.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;

import java.util.Locale;

/**
 * It does not override drawing; the visible content is the inflated layout that the constructor
 * adds to the parent.
 */
public class SyncOverlayView extends View
{
    private static final String TAG = "SYNC_OVERLAY_VIEW";
    
    private static SyncOverlayView mInstance = null;
    /**
     * Data last shown. It is static so the Builder's running-average setters can read the previous
     * averages from it. It is null before the first view is built and after clearInstance.
     */
    private static SyncOverlayData mData = null;
    
    private final TextView tvServerIp, tvSleepInterval, tvTickRate, tvRoundTrip, tvGameDataSent, tvDisconnect, tvServerTime;
    
    /**
     * Number of samples folded into each running average so far; only clearInstance resets them.
     */
    private static int mTickRateUpdateCount     = 0;
    private static int mRoundTripUpdateCount    = 0;
    
    private SyncOverlayView(Context context, ViewGroup parent)
    {
        super(context);
        
        // With attachToRoot true, inflate adds the layout to parent and returns parent itself, so
        // the lookups below search the whole parent.
        View v = LayoutInflater.from(context).inflate(R.layout.sync_debug_overlay, parent, true);
        
        tvServerIp = v.findViewById(R.id.tvServerIp);
        tvSleepInterval = v.findViewById(R.id.tvSleepInterval);
        tvTickRate = v.findViewById(R.id.tvTickRate);
        tvRoundTrip = v.findViewById(R.id.tvRoundTrip);
        tvGameDataSent = v.findViewById(R.id.tvGameDataSent);
        tvDisconnect = v.findViewById(R.id.tvDisconnect);
        tvServerTime = v.findViewById(R.id.tvServerTime);
        
        // Starting from defaults makes the first render show N/A and zeros instead of reading a
        // null mData.
        mData = new SyncOverlayData();
        
        updateOverlayText();
    }
    
    /**
     * Returns null before the first two-argument call and after clearInstance.
     */
    @Nullable
    public static SyncOverlayView getInstance()
    {
        return mInstance;
    }
    
    /**
     * Only the first call builds the overlay; later calls ignore context and parent and return the
     * existing view.
     */
    public static SyncOverlayView getInstance(Context context, ViewGroup parent)
    {
        if (mInstance == null)
        {
            mInstance = new SyncOverlayView(context, parent);
        }
        
        return mInstance;
    }
    
    /**
     * The counters are reset with the data so a new overlay's averages are not weighted by the old
     * overlay's samples.
     */
    public synchronized static void clearInstance()
    {
        mInstance = null;
        mData = null;
        mTickRateUpdateCount = 0;
        mRoundTripUpdateCount = 0;
    }
    
    public synchronized void updateOverlay(SyncOverlayData data)
    {
        mData = data;
        updateOverlayText();
    }
    
    /**
     * Formats with the default locale, so decimal separators follow the device. For example,
     * avgTickRate 16.66 and lastTickRate 17 render as "Tick Rate: 16.7ms (17ms)".
     */
    private void updateOverlayText()
    {
        tvServerIp.setText(String.format(Locale.getDefault(), "Server IP: %s", mData.serverIp));
        tvSleepInterval.setText(String.format(Locale.getDefault(), "Sleep: %dms", mData.sleepInterval));
        tvTickRate.setText(String.format(Locale.getDefault(), "Tick Rate: %.1fms (%.0fms)", mData.avgTickRate, mData.lastTickRate));
        tvRoundTrip.setText(String.format(Locale.getDefault(), "RoundTrip: %.1fms (%.0fms)", mData.avgRoundTrip, mData.lastRoundTrip));
        tvGameDataSent.setText(String.format(Locale.getDefault(), "Game Data: %dB (%dmsg)", mData.totalGameDataSent, mData.totalMessagesSent));
        tvDisconnect.setText(String.format(Locale.getDefault(), "Disc: %d @%.1fs (%.1fs left)", mData.numDisconnects, mData.avgDisconnectTime, mData.disconnectTimeLeft));
        tvServerTime.setText(String.format(Locale.getDefault(), "Time: %.5fs", mData.serverTime));
    }
    
    public static class SyncOverlayData
    {
        private String serverIp = "N/A";
        private int sleepInterval = 0;
        private double avgTickRate = 0d;
        private double lastTickRate = 0d;
        private double avgRoundTrip = 0d;
        private double lastRoundTrip = 0d;
        private int totalGameDataSent = 0;
        private int totalMessagesSent = 0;
        private int numDisconnects = 0;
        private double avgDisconnectTime = 0;
        private double disconnectTimeLeft = 0;
        private double serverTime = 0;
        
        /**
         * Shared object returned by every Builder.create after the first. The Builder's references
         * to mInstance resolve to this field, not the view's.
         */
        private static SyncOverlayData mInstance = null;
        
        private SyncOverlayData() { }
        
        private SyncOverlayData(Builder builder)
        {
            this.serverIp = builder.serverIp;
            this.sleepInterval = builder.sleepInterval;
            this.avgTickRate = builder.avgTickRate;
            this.lastTickRate = builder.lastTickRate;
            this.avgRoundTrip = builder.avgRoundTrip;
            this.lastRoundTrip = builder.lastRoundTrip;
            this.totalGameDataSent = builder.totalGameDataSent;
            this.totalMessagesSent = builder.totalMessagesSent;
            this.numDisconnects = builder.numDisconnects;
            this.avgDisconnectTime = builder.avgDisconnectTime;
            this.disconnectTimeLeft = builder.disconnectTimeLeft;
            this.serverTime = builder.serverTime;
        }
        
        /**
         * Writes into the shared mInstance rather than this; create calls it on that instance, so
         * both are the same object.
         */
        private void updateInstance(Builder builder)
        {
            mInstance.serverIp = builder.serverIp;
            mInstance.sleepInterval = builder.sleepInterval;
            mInstance.avgTickRate = builder.avgTickRate;
            mInstance.lastTickRate = builder.lastTickRate;
            mInstance.avgRoundTrip = builder.avgRoundTrip;
            mInstance.lastRoundTrip = builder.lastRoundTrip;
            mInstance.totalGameDataSent = builder.totalGameDataSent;
            mInstance.totalMessagesSent = builder.totalMessagesSent;
            mInstance.numDisconnects = builder.numDisconnects;
            mInstance.avgDisconnectTime = builder.avgDisconnectTime;
            mInstance.disconnectTimeLeft = builder.disconnectTimeLeft;
            mInstance.serverTime = builder.serverTime;
        }
        
        public static class Builder
        {
            /**
             * One Builder for all callers. Its fields persist between getInstance calls until
             * reset there.
             */
            private static Builder mBuilder = null;
            
            private String serverIp = "N/A";
            private int sleepInterval = 0;
            private double avgTickRate = 0;
            private double lastTickRate = 0;
            private double avgRoundTrip = 0;
            private double lastRoundTrip = 0;
            private int totalGameDataSent = 0;
            private int totalMessagesSent = 0;
            private int numDisconnects = 0;
            private double avgDisconnectTime = 0;
            private double disconnectTimeLeft = 0;
            private double serverTime = 0;
            
            private Builder() { }
            
            /**
             * Resets every field on each call, so any value a caller does not set in this round
             * shows as N/A or zero rather than the previous update's value.
             */
            public static Builder getInstance()
            {
                if (mBuilder == null)
                {
                    mBuilder = new Builder();
                }
                
                mBuilder.serverIp = "N/A";
                mBuilder.sleepInterval = 0;
                mBuilder.avgTickRate = 0;
                mBuilder.lastTickRate = 0;
                mBuilder.avgRoundTrip = 0;
                mBuilder.lastRoundTrip = 0;
                mBuilder.totalGameDataSent = 0;
                mBuilder.totalMessagesSent = 0;
                mBuilder.numDisconnects = 0;
                mBuilder.avgDisconnectTime = 0;
                mBuilder.disconnectTimeLeft = 0;
                mBuilder.serverTime = 0;
                
                return mBuilder;
            }
            
            public Builder serverIp(String serverIp)
            {
                this.serverIp = serverIp;
                return this;
            }
            
            public Builder sleepInterval(int sleepInterval)
            {
                this.sleepInterval = sleepInterval;
                return this;
            }
            
            /**
             * Keeps a cumulative mean: avg = (previous avg × count + sample) / (count + 1). For
             * example, a previous avg of 20 over 1 sample and a new sample of 30 give (20 + 30) /
             * 2 = 25, and count becomes 2. A sample of zero or less carries the previous avg and
             * last values over unchanged. While mData is null, both stay 0 and the count is
             * untouched.
             */
            public Builder lastTickRate(int tickRate)
            {
                if (mData != null)
                {
                    if (tickRate <= 0)
                    {
                        this.avgTickRate = mData.avgTickRate;
                        this.lastTickRate = mData.lastTickRate;
                    }
                    else
                    {
                        this.lastTickRate = tickRate;
                        
                        // A zero average is treated as having no history, so the sample becomes
                        // the average. The count still advances, so the next sample weighs half.
                        if (mData.avgTickRate == 0)
                        {
                            this.avgTickRate = tickRate;
                        }
                        else
                        {
                            this.avgTickRate = ((mData.avgTickRate * mTickRateUpdateCount) + tickRate) / (mTickRateUpdateCount + 1);
                        }
                        
                        mTickRateUpdateCount++;
                    }
                }
                
                return this;
            }
            
            /**
             * Same cumulative mean as lastTickRate, kept with its own counter. For example, round
             * trips of 40 then 60 give averages of 40 then 50.
             */
            public Builder lastRoundTrip(int roundTrip)
            {
                if (mData != null)
                {
                    if (roundTrip <= 0)
                    {
                        this.avgRoundTrip = mData.avgRoundTrip;
                        this.lastRoundTrip = mData.lastRoundTrip;
                    }
                    else
                    {
                        this.lastRoundTrip = roundTrip;
                        
                        if (mData.avgRoundTrip == 0)
                        {
                            this.avgRoundTrip = roundTrip;
                        }
                        else
                        {
                            this.avgRoundTrip = ((mData.avgRoundTrip * mRoundTripUpdateCount) + roundTrip) / (mRoundTripUpdateCount + 1);
                        }
                        
                        mRoundTripUpdateCount++;
                    }
                }
                
                return this;
            }
            
            public Builder totalGameDataSent(int totalGameDataSent)
            {
                this.totalGameDataSent = totalGameDataSent;
                return this;
            }
            
            public Builder totalMessagesSent(int totalMessagesSent)
            {
                this.totalMessagesSent = totalMessagesSent;
                return this;
            }
            
            public Builder numDisconnects(int numDisconnects)
            {
                this.numDisconnects = numDisconnects;
                return this;
            }
            
            public Builder avgDisconnectTime(double avgDisconnectTime)
            {
                this.avgDisconnectTime = avgDisconnectTime;
                return this;
            }
            
            public Builder disconnectTimeLeft(double disconnectTimeLeft)
            {
                this.disconnectTimeLeft = disconnectTimeLeft;
                return this;
            }
            public Builder serverTime(double serverTime)
            {
                this.serverTime = serverTime;
                return this;
            }
            
            /**
             * Only the first call allocates. Later calls overwrite the same object, so a reference
             * kept from an earlier update, including the view's mData, changes with it.
             */
            public SyncOverlayData create()
            {
                if (mInstance == null)
                {
                    mInstance = new SyncOverlayData(this);
                }
                else
                {
                    mInstance.updateInstance(this);
                }
                
                return mInstance;
            }
        }
    }
}
