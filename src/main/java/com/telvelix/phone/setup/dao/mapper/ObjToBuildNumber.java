/*
 * Turns a dotted version string, given directly or read from a JSON object's "version" field, into
 * a BuildNumber with major, minor and a build type from a trailing "t" or "d"; the JSON path hands
 * its string to the string parser.
 */
package com.telvelix.phone.setup.dao.mapper;

import com.telvelix.phone.setup.domain.BuildNumber;
import com.telvelix.phone.utils.Log;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjToBuildNumber 
{
	public static BuildNumber getBuildNumber(String sFullBuildNumber)
	{
		StringTokenizer tokenizer = new StringTokenizer(sFullBuildNumber, ".");
		// Missing parts stay 0, and tokens after the second are ignored.
		int major = 0, minor = 0;
		if(tokenizer.hasMoreTokens())
			major = Integer.parseInt(tokenizer.nextToken());
		
		if(tokenizer.hasMoreTokens())
			minor = Integer.parseInt(tokenizer.nextToken().replaceAll("[td]$", ""));
			
		BuildNumber buildNumber = new BuildNumber(major, minor);
		if(sFullBuildNumber.endsWith("t"))
			buildNumber.setBuildType(BuildNumber.BuildType.TDOT);
		
		if(sFullBuildNumber.endsWith("d"))
			buildNumber.setBuildType(BuildNumber.BuildType.DEBUG);
		
		return buildNumber;
		
	}
	
	public static BuildNumber getBuildNumber(JSONObject obj)
	{
		// Kept when "version" cannot be read, so the result is 0.0.
		String sFullBuildNumber = "0.0";
		try {
			sFullBuildNumber = obj.getString("version");
		} catch (JSONException e) {
			Log.e("Could not get full build number from Google response ", e);
		}
		return getBuildNumber(sFullBuildNumber);

	}

}
