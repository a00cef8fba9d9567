/*
 * Groups two optional lists of usage records, network and perApp, and converts each to and from a
 * JSON array under a key of the same name. Each array element is parsed or written by NetworkUsage
 * or PerAppUsage, so their required-field rules apply to every element.
 */
package com.galvilio.ncp.web.client.auto.subscriber.usage;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usage extends Serializable
{
  public List<NetworkUsage> network;

  public List<PerAppUsage> perApp;

  public Usage() {}

  public Usage( JSONObject json )
      throws SchemaViolationException, JSONException
  {
    super( json );

    // An absent key leaves the list null, while an empty array gives an empty list. toJSON keeps
    // this difference by leaving out null lists and writing empty lists as [].
    if ( json.has( "network" ) )
    {
      this.network = new ArrayList<NetworkUsage>();

      JSONArray jArray = json.getJSONArray( "network" );

      for ( int i = 0; i < jArray.length(); i++ )
      {
        // Elements are parsed in order, and the first one that throws aborts the whole Usage, so
        // no partially filled object is returned.
        this.network.add( new NetworkUsage( jArray.getJSONObject( i ) ) );
      }
    }

    if ( json.has( "perApp" ) )
    {
      this.perApp = new ArrayList<PerAppUsage>();

      JSONArray jArray = json.getJSONArray( "perApp" );

      for ( int i = 0; i < jArray.length(); i++ )
      {
        this.perApp.add( new PerAppUsage( jArray.getJSONObject( i ) ) );
      }
    }
  }

  public static Usage fromString( String json )
      throws SchemaViolationException, JSONException
  {
    return new Usage( new JSONObject( json ) );
  }

  @Override
  public JSONObject toJSON()
      throws SchemaViolationException, JSONException
  {
    JSONObject json = super.toJSON();

    if ( this.network != null )
    {
      JSONArray jArray = new JSONArray();

      // Each element's toJSON is called directly, so the list must not hold null entries, and one
      // element missing a required field makes the whole call throw.
      for ( NetworkUsage u : this.network )
      {
        jArray.put( u.toJSON() );
      }

      json.put( "network", jArray );
    }

    if ( this.perApp != null )
    {
      JSONArray jArray = new JSONArray();

      for ( PerAppUsage u : this.perApp )
      {
        jArray.put( u.toJSON() );
      }

      json.put( "perApp", jArray );
    }

    return json;
  }

  @Override
  public boolean isValid()
  {
    if ( !super.isValid() ) { return false; }

    // All fields are optional, so there is nothing to check here.
    return true;
  }
}
