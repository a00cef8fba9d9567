package com.galvilio.ncp.web.client.auto.types.la;

/**
 * Each constant's string is its exact JSON form, and it matches the constant name.
 */
public enum SchedulerType
{
   /** 
     * Enforces redundancy, enables failover 
   */
   Seamless("Seamless"),
   /** 
     * Enforces preference order, enables failover 
   */
   HighPrioritySeamless("HighPrioritySeamless"),
   /** 
     * Enforces redundancy and coverage 
   */
   Replication("Replication"),
   /** 
     * Enforces preference order and redundancy and coverage 
   */
   HighPriorityReplication("HighPriorityReplication"),
   /** 
     * Enforces bandwidth
   */
   BandwidthAggregation("BandwidthAggregation"),
   /** 
     * Enforces preference order, if unsatisfied use all links for failover 
   */
   PreferWiFi("PreferWiFi"),
   /** 
     * Enforces preference order, if unsatisfied use all links for failover 
   */
   PreferMobile("PreferMobile"),
   /** 
     * Runs Redundancy and Preference scheduler based on the preference
   */
   ThresholdSeamless("ThresholdSeamless"),
   /** 
     * Enforces preference order and enables aggregation
   */
   SingleStreamAggregation("SingleStreamAggregation"),
   /** 
     * Only enables links that are WiFi
   */
   WiFiOnly("WiFiOnly"),
   /** 
     * Only enables links that are non-WiFi
   */
   MobileOnly("MobileOnly"),
   /** 
     * Similar to BandwidthAggregation
   */
   BandwidthAggregationBalanced("BandwidthAggregationBalanced");

   private final String value;

   private SchedulerType(String value)
   {
      this.value = value;
   }

   public final String toJSON()
   {
      return this.value;
   }

   public final String toString()
   {
      return this.value;
   }

   /**
    * Matching is exact and case-sensitive; an unknown or null string gives null rather than an
    * exception.
    */
   public static SchedulerType fromString(String value)
   {
      for(SchedulerType member : SchedulerType.values())
      {
         if (member.value.equals(value))
         {
            return member;
         }
      }
      return null;
   }
}
