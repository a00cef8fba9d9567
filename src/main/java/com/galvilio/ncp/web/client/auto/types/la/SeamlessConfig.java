package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.Serializable;

/**
 Seamless configuration for the scheduler
*/
public class SeamlessConfig extends Serializable
                       
{
   /** 
    * RSSI value in dB above which an AP is considered as poor.
    * 
    * Required.
    */
   public Integer poorRssiThreshold;
   /** 
    * RTT in ms above which an AP is considered as poor.
    * 
    * Required.
    */
   public Integer poorRttThreshold;
   /** 
    * If there is a failover less than this length in ms -> use parallel replication between primary and secondary link
    * 
    * Required.
    */
   public Integer packetReplicationLength;
   /** 
    * When the secondary link experiences loss rate above this, failover to the secondary link
    * 
    * Required.
    */
   public Integer highPacketLossThreshold;
   /** 
    * When higher priority link is down schedule packets in the next higher priority link and retry to send on the higher priority link every this number of milliseconds
    * 
    * Required.
    */
   public Integer retryHigherPriorityInterval;
   /** 
    * Whether to use link slow triggers
    * 
    * Required.
    */
   public Boolean useLinkSlowTrigger;
   /** 
    * Whether to use GSM BER related triggers
    * 
    * Required.
    */
   public Boolean useGsmBitErrorRateTrigger;
   /** 
    * Whether to use GSM RSS related triggers
    * 
    * Required.
    */
   public Boolean useGsmSignalStrengthTrigger;
   /** 
    * Whether to use poor RSSI triggers
    * 
    * Required.
    */
   public Boolean usePoorRssiTrigger;
   /** 
    * Whether to use poor RTT triggers
    * 
    * Required.
    */
   public Boolean usePoorRttTrigger;
   /** 
    * Whether to use high packet loss rate triggers
    * 
    * Required.
    */
   public Boolean useHighPacketLossTrigger;
   /** 
    * Whether to use improved GSM bit error rate triggers
    * 
    * Required.
    */
   public Boolean useImprovedGsmBitErrorRateTrigger;
   /** 
    * Whether to use improved GSM signal strength triggers
    * 
    * Required.
    */
   public Boolean useImprovedGsmSignalStrengthTrigger;
   /** 
    * Whether to use improved RSSI triggers
    * 
    * Required.
    */
   public Boolean useImprovedRssiTrigger;

   public SeamlessConfig()
   {
   }

   /**
    * All fourteen keys are required and are checked in declaration order, so the first missing one
    * names the exception and stops parsing.
    */
   public SeamlessConfig(org.json.JSONObject json) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      super(json);


      if (!json.has("poorRssiThreshold"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'poorRssiThreshold'");
      }
      // getInt truncates fractional numbers and throws JSONException for non-numeric text.
      this.poorRssiThreshold = json.getInt("poorRssiThreshold");

      if (!json.has("poorRttThreshold"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'poorRttThreshold'");
      }
      this.poorRttThreshold = json.getInt("poorRttThreshold");

      if (!json.has("packetReplicationLength"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'packetReplicationLength'");
      }
      this.packetReplicationLength = json.getInt("packetReplicationLength");

      if (!json.has("highPacketLossThreshold"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'highPacketLossThreshold'");
      }
      this.highPacketLossThreshold = json.getInt("highPacketLossThreshold");

      if (!json.has("retryHigherPriorityInterval"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'retryHigherPriorityInterval'");
      }
      this.retryHigherPriorityInterval = json.getInt("retryHigherPriorityInterval");

      if (!json.has("useLinkSlowTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useLinkSlowTrigger'");
      }
      // Trigger flags go through getBoolean, which accepts true/false or the strings
      // "true"/"false" and throws for anything else.
      this.useLinkSlowTrigger = json.getBoolean("useLinkSlowTrigger");

      if (!json.has("useGsmBitErrorRateTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useGsmBitErrorRateTrigger'");
      }
      this.useGsmBitErrorRateTrigger = json.getBoolean("useGsmBitErrorRateTrigger");

      if (!json.has("useGsmSignalStrengthTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useGsmSignalStrengthTrigger'");
      }
      this.useGsmSignalStrengthTrigger = json.getBoolean("useGsmSignalStrengthTrigger");

      if (!json.has("usePoorRssiTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'usePoorRssiTrigger'");
      }
      this.usePoorRssiTrigger = json.getBoolean("usePoorRssiTrigger");

      if (!json.has("usePoorRttTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'usePoorRttTrigger'");
      }
      this.usePoorRttTrigger = json.getBoolean("usePoorRttTrigger");

      if (!json.has("useHighPacketLossTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useHighPacketLossTrigger'");
      }
      this.useHighPacketLossTrigger = json.getBoolean("useHighPacketLossTrigger");

      if (!json.has("useImprovedGsmBitErrorRateTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useImprovedGsmBitErrorRateTrigger'");
      }
      this.useImprovedGsmBitErrorRateTrigger = json.getBoolean("useImprovedGsmBitErrorRateTrigger");

      if (!json.has("useImprovedGsmSignalStrengthTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useImprovedGsmSignalStrengthTrigger'");
      }
      this.useImprovedGsmSignalStrengthTrigger = json.getBoolean("useImprovedGsmSignalStrengthTrigger");

      if (!json.has("useImprovedRssiTrigger"))
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("JSON is missing required field: 'useImprovedRssiTrigger'");
      }
      this.useImprovedRssiTrigger = json.getBoolean("useImprovedRssiTrigger");

   }

   public static SeamlessConfig fromString(String jsonString) throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      return new SeamlessConfig(new org.json.JSONObject(jsonString));
   }

   /**
    * Fields are checked and written in declaration order, so the exception names the first unset
    * field, even if keys already put for earlier fields exist.
    */
   @Override
   public org.json.JSONObject toJSON() throws com.galvilio.ncp.types.SchemaViolationException, org.json.JSONException
   {
      org.json.JSONObject json = super.toJSON();


      // Field is required. Throw exception if it is not set.
      if (this. poorRssiThreshold == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'poorRssiThreshold'");
      }
      json.put("poorRssiThreshold", this.poorRssiThreshold);

      // Field is required. Throw exception if it is not set.
      if (this. poorRttThreshold == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'poorRttThreshold'");
      }
      json.put("poorRttThreshold", this.poorRttThreshold);

      // Field is required. Throw exception if it is not set.
      if (this. packetReplicationLength == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'packetReplicationLength'");
      }
      json.put("packetReplicationLength", this.packetReplicationLength);

      // Field is required. Throw exception if it is not set.
      if (this. highPacketLossThreshold == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'highPacketLossThreshold'");
      }
      json.put("highPacketLossThreshold", this.highPacketLossThreshold);

      // Field is required. Throw exception if it is not set.
      if (this. retryHigherPriorityInterval == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'retryHigherPriorityInterval'");
      }
      json.put("retryHigherPriorityInterval", this.retryHigherPriorityInterval);

      // Field is required. Throw exception if it is not set.
      if (this. useLinkSlowTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useLinkSlowTrigger'");
      }
      json.put("useLinkSlowTrigger", this.useLinkSlowTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useGsmBitErrorRateTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useGsmBitErrorRateTrigger'");
      }
      json.put("useGsmBitErrorRateTrigger", this.useGsmBitErrorRateTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useGsmSignalStrengthTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useGsmSignalStrengthTrigger'");
      }
      json.put("useGsmSignalStrengthTrigger", this.useGsmSignalStrengthTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. usePoorRssiTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'usePoorRssiTrigger'");
      }
      json.put("usePoorRssiTrigger", this.usePoorRssiTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. usePoorRttTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'usePoorRttTrigger'");
      }
      json.put("usePoorRttTrigger", this.usePoorRttTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useHighPacketLossTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useHighPacketLossTrigger'");
      }
      json.put("useHighPacketLossTrigger", this.useHighPacketLossTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useImprovedGsmBitErrorRateTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useImprovedGsmBitErrorRateTrigger'");
      }
      json.put("useImprovedGsmBitErrorRateTrigger", this.useImprovedGsmBitErrorRateTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useImprovedGsmSignalStrengthTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useImprovedGsmSignalStrengthTrigger'");
      }
      json.put("useImprovedGsmSignalStrengthTrigger", this.useImprovedGsmSignalStrengthTrigger);

      // Field is required. Throw exception if it is not set.
      if (this. useImprovedRssiTrigger == null)
      {
         throw new com.galvilio.ncp.types.SchemaViolationException("Required field not set: 'useImprovedRssiTrigger'");
      }
      json.put("useImprovedRssiTrigger", this.useImprovedRssiTrigger);

      return json;
   }

   /**
    * This mirrors the toJSON checks. An object that passes here serialises without a missing-field
    * exception from this class, though the base class may differ.
    */
   @Override
   public boolean isValid()
   {
      if(!super.isValid()) {
         return false;
      }


      if (this. poorRssiThreshold == null)
      {
         return false;
      }

      if (this. poorRttThreshold == null)
      {
         return false;
      }

      if (this. packetReplicationLength == null)
      {
         return false;
      }

      if (this. highPacketLossThreshold == null)
      {
         return false;
      }

      if (this. retryHigherPriorityInterval == null)
      {
         return false;
      }

      if (this. useLinkSlowTrigger == null)
      {
         return false;
      }

      if (this. useGsmBitErrorRateTrigger == null)
      {
         return false;
      }

      if (this. useGsmSignalStrengthTrigger == null)
      {
         return false;
      }

      if (this. usePoorRssiTrigger == null)
      {
         return false;
      }

      if (this. usePoorRttTrigger == null)
      {
         return false;
      }

      if (this. useHighPacketLossTrigger == null)
      {
         return false;
      }

      if (this. useImprovedGsmBitErrorRateTrigger == null)
      {
         return false;
      }

      if (this. useImprovedGsmSignalStrengthTrigger == null)
      {
         return false;
      }

      if (this. useImprovedRssiTrigger == null)
      {
         return false;
      }

      return true;
   }
}
