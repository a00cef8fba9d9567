/*
 * Holds the two required integer counters, tx and rx, of a usage amount and converts them to and
 * from JSON. All three methods check tx before rx: a missing value throws in the constructor and
 * in toJSON, and makes isValid return false.
 */
package com.galvilio.ncp.web.client.auto.subscriber.usage;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageKB extends Serializable
{
  /** Required. */
  public Integer tx;

  /** Required. */
  public Integer rx;

  public UsageKB() {}

  public UsageKB( JSONObject json )
      throws SchemaViolationException, JSONException
  {
    super( json );

    if ( json.has( "tx" ) )
    {
      // Values are stored as int, so each counter is limited to the Java int range of about 2.1
      // billion.
      this.tx = json.getInt( "tx" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'tx'" );
    }

    if ( json.has( "rx" ) )
    {
      this.rx = json.getInt( "rx" );
    }
    else
    {
      throw new SchemaViolationException( "JSON is missing required field: 'rx'" );
    }
  }

  public static UsageKB fromString( String json )
      throws SchemaViolationException, JSONException
  {
    return new UsageKB( new JSONObject( json ) );
  }

  @Override
  public JSONObject toJSON()
      throws SchemaViolationException, JSONException
  {
    JSONObject json = super.toJSON();

    if ( this.tx != null )
    {
      json.put( "tx", this.tx );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'tx'" );
    }

    if ( this.rx != null )
    {
      json.put( "rx", this.rx );
    }
    else
    {
      throw new SchemaViolationException( "Required field not set: 'rx'" );
    }

    return json;
  }

  @Override
  public boolean isValid()
  {
    if ( !super.isValid() ) { return false; }

    // Only presence is checked here; zero and negative counts are accepted.
    if ( this.tx == null ) { return false; }

    if ( this.rx == null ) { return false; }

    return true;
  }
}
