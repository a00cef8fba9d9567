/*
 * Maps one network usage record between a JSON object and public fields, in both directions. The
 * JSONObject constructor reads each known key and throws SchemaViolationException when date, hour
 * or networkName is absent, and fromString parses raw text before handing it to that constructor.
 * toJSON rebuilds the object, writing only the optional fields that are non-null and throwing if a
 * required one is null. isValid checks the same three required fields but returns false instead of
 * throwing. Nested values such as usageKB, cell and the provider ids are read and written through
 * their own types' constructors and toJSON methods.
 */
package com.galvilio.ncp.web.client.auto.subscriber.usage;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.location.Cell;
import com.galvilio.ncp.web.client.auto.types.network.MobileNetworkId;
import com.galvilio.ncp.web.client.auto.types.network.NetworkCostTypes;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUsage extends Serializable
{
  public String subscriberId;

  /** Required. */
  public String date;

  /** Required. */
  public Integer hour;

  /** Required. */
  public String networkName;

  public String networkPartner;

  public Integer timeUsed;

  public UsageKB usageKB;

  public NetworkType networkType;

  public Cell cell;

  public String bssid;

  public MobileNetworkId homeProvider;

  public MobileNetworkId currentProvider;

  public NetworkCostTypes networkCost;

  public NetworkUsage() {}

  /**
   * Required keys are checked in the order date, hour, networkName, and the first missing one ends
   * construction, so input lacking both date and hour reports only 'date'. Optional keys that are
   * absent leave their fields null.
   */
  public NetworkUsage( JSONObject json )
      throws SchemaViolationException, JSONException
  {
    super( json );

    if ( json.has( "subscriberId" ) )
    {
      this.subscriberId = json.getString( "subscriberId" );
    }

    if ( json.has( "date" ) )
    {
      this.date = json.getString( "date" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'date'" );
    }

    if ( json.has( "hour" ) )
    {
      this.hour = json.getInt( "hour" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'hour'" );
    }

    if ( json.has( "networkName" ) )
    {
      this.networkName = json.getString( "networkName" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'networkName'" );
    }

    if ( json.has( "networkPartner" ) )
    {
      this.networkPartner = json.getString( "networkPartner" );
    }

    if ( json.has( "timeUsed" ) )
    {
      this.timeUsed = json.getInt( "timeUsed" );
    }

    // If usageKB is present but lacks tx or rx, UsageKB throws and the whole record is rejected,
    // even though usageKB itself is optional.
    if ( json.has( "usageKB" ) )
    {
      this.usageKB = new UsageKB( json.getJSONObject( "usageKB" ) );
    }

    if ( json.has( "networkType" ) )
    {
      // The string is converted by NetworkType.fromString, so how an unrecognized value is handled
      // depends on that type.
      this.networkType = NetworkType.fromString( json.getString( "networkType" ) );
    }

    if ( json.has( "cell" ) )
    {
      this.cell = new Cell( json.getJSONObject( "cell" ) );
    }

    if ( json.has( "bssid" ) )
    {
      this.bssid = json.getString( "bssid" );
    }

    if ( json.has( "homeProvider" ) )
    {
      this.homeProvider = new MobileNetworkId( json.getJSONObject( "homeProvider" ) );
    }

    if ( json.has( "currentProvider" ) )
    {
      this.currentProvider = new MobileNetworkId( json.getJSONObject( "currentProvider" ) );
    }

    if ( json.has( "networkCost" ) )
    {
      this.networkCost = NetworkCostTypes.fromString( json.getString( "networkCost" ) );
    }
  }

  /**
   * Malformed text fails with JSONException while it is parsed, before any required-field check
   * runs.
   */
  public static NetworkUsage fromString( String json )
      throws SchemaViolationException, JSONException
  {
    return new NetworkUsage( new JSONObject( json ) );
  }

  @Override
  public JSONObject toJSON()
      throws SchemaViolationException, JSONException
  {
    JSONObject json = super.toJSON();

    if ( this.subscriberId != null )
    {
      json.put( "subscriberId", this.subscriberId );
    }

    // A null required field throws instead of being left out. An instance made with the
    // no-argument constructor must therefore have date, hour and networkName set before toJSON is
    // called.
    if ( this.date != null )
    {
      json.put( "date", this.date );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'date'" );
    }

    if ( this.hour != null )
    {
      json.put( "hour", this.hour );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'hour'" );
    }

    if ( this.networkName != null )
    {
      json.put( "networkName", this.networkName );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'networkName'" );
    }

    if ( this.networkPartner != null )
    {
      json.put( "networkPartner", this.networkPartner );
    }

    if ( this.timeUsed != null )
    {
      json.put( "timeUsed", this.timeUsed );
    }

    if ( this.usageKB != null )
    {
      // Nested objects are serialized by their own toJSON, and for usageKB that call throws if tx
      // or rx is null.
      json.put( "usageKB", this.usageKB.toJSON() );
    }

    if ( this.networkType != null )
    {
      json.put( "networkType", this.networkType.toJSON() );
    }

    if ( this.cell != null )
    {
      json.put( "cell", this.cell.toJSON() );
    }

    if ( this.bssid != null )
    {
      json.put( "bssid", this.bssid );
    }

    if ( this.homeProvider != null )
    {
      json.put( "homeProvider", this.homeProvider.toJSON() );
    }

    if ( this.currentProvider != null )
    {
      json.put( "currentProvider", this.currentProvider.toJSON() );
    }

    if ( this.networkCost != null )
    {
      json.put( "networkCost", this.networkCost.toJSON() );
    }

    return json;
  }

  @Override
  public boolean isValid()
  {
    // Only the three required fields are checked here, and nested objects such as usageKB are not
    // validated. A true result therefore does not by itself guarantee that toJSON succeeds.
    if ( !super.isValid() ) { return false; }

    if ( this.date == null ) { return false; }

    if ( this.hour == null ) { return false; }

    if ( this.networkName == null ) { return false; }

    return true;
  }
}
