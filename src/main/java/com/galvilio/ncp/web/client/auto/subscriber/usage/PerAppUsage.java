/*
 * Maps one record of a single application's usage between a JSON object and public fields. It has
 * the same shape as NetworkUsage, except that appName, date and hour are the required fields,
 * networkName is optional, and timeVisible takes the place of timeUsed. The JSONObject constructor
 * throws SchemaViolationException when a required key is missing, and toJSON throws when a
 * required field is null and otherwise skips null fields. isValid returns false in the same cases,
 * and fromString parses raw text first. Nested usageKB, cell and provider ids are handled by their
 * own types.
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

public class PerAppUsage extends Serializable
{
  public String subscriberId;

  /** Required. */
  public String appName;

  /** Required. */
  public String date;

  /** Required. */
  public Integer hour;

  public String networkName;

  public String networkPartner;

  public Integer timeVisible;

  public UsageKB usageKB;

  public NetworkType networkType;

  public Cell cell;

  public String bssid;

  public MobileNetworkId homeProvider;

  public MobileNetworkId currentProvider;

  public NetworkCostTypes networkCost;

  public PerAppUsage() {}

  /**
   * Required keys are checked in the order appName, date, hour, so input missing all three reports
   * only appName. Optional keys that are absent leave their fields null.
   */
  public PerAppUsage( JSONObject json )
      throws SchemaViolationException, JSONException
  {
    super( json );

    if ( json.has( "subscriberId" ) )
    {
      this.subscriberId = json.getString( "subscriberId" );
    }

    if ( json.has( "appName" ) )
    {
      this.appName = json.getString( "appName" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'appName'" );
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

    // Unlike NetworkUsage, a record without networkName still parses, so code that handles both
    // kinds must allow this field to be null.
    if ( json.has( "networkName" ) )
    {
      this.networkName = json.getString( "networkName" );
    }

    if ( json.has( "networkPartner" ) )
    {
      this.networkPartner = json.getString( "networkPartner" );
    }

    if ( json.has( "timeVisible" ) )
    {
      this.timeVisible = json.getInt( "timeVisible" );
    }

    if ( json.has( "usageKB" ) )
    {
      // If usageKB is present but lacks tx or rx, UsageKB throws and the whole record is rejected,
      // even though usageKB itself is optional.
      this.usageKB = new UsageKB( json.getJSONObject( "usageKB" ) );
    }

    if ( json.has( "networkType" ) )
    {
      // The string is converted by NetworkType.fromString, so how an unknown value is handled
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

  public static PerAppUsage fromString( String json )
      throws SchemaViolationException, JSONException
  {
    // Malformed text fails with JSONException while it is parsed, before any required-field check
    // runs.
    return new PerAppUsage( new JSONObject( json ) );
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
    // no-argument constructor must therefore have appName, date and hour set before toJSON is
    // called.
    if ( this.appName != null )
    {
      json.put( "appName", this.appName );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'appName'" );
    }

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

    if ( this.networkPartner != null )
    {
      json.put( "networkPartner", this.networkPartner );
    }

    if ( this.timeVisible != null )
    {
      json.put( "timeVisible", this.timeVisible );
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
    if ( !super.isValid() ) { return false; }

    // Only the three required fields are checked here, and nested objects are not validated, so a
    // true result does not guarantee that toJSON succeeds.
    if ( this.appName == null ) { return false; }

    if ( this.date == null ) { return false; }

    if ( this.hour == null ) { return false; }

    return true;
  }
}
