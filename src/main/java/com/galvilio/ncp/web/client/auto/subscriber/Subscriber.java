/*
 * Converts a subscriber record between JSON and ten public fields on top of the Serializable base.
 * Five fields are required: version, model, manufacturer, os and formFactor. Five are optional:
 * userId, aceVersion, packageName, clientType and push. Parsing reads keys in a fixed order,
 * throwing at the first missing required key and leaving optional fields null when their keys are
 * absent. toJSON writes the fields in the same order, skips null optional fields, and throws on a
 * null required one. isValid checks just the five required fields.
 */
package com.galvilio.ncp.web.client.auto.subscriber;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.device.FormFactor;
import com.galvilio.ncp.web.client.auto.types.device.OsType;

import org.json.JSONException;
import org.json.JSONObject;

public class Subscriber extends Serializable {

    public Subscriber() {
    }

    /**
     * Because required keys are checked in declaration order, JSON lacking both model and os
     * reports model as the missing field.
     */
    @SuppressWarnings("unused")
    public Subscriber(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(obj);

        /*
            "userId": String
        */

        if (obj.has("userId"))
            this.userId = obj.getString("userId");

        /*
            "version": String
        */

        if (!obj.has("version"))
            throw new SchemaViolationException("JSON is missing required field: 'version'");

        this.version = obj.getString("version");

        /*
            "model": String
        */

        if (!obj.has("model"))
            throw new SchemaViolationException("JSON is missing required field: 'model'");

        this.model = obj.getString("model");

        /*
            "manufacturer": String
        */

        if (!obj.has("manufacturer"))
            throw new SchemaViolationException("JSON is missing required field: 'manufacturer'");

        this.manufacturer = obj.getString("manufacturer");

        /*
            "aceVersion": String
        */

        if (obj.has("aceVersion"))
            this.aceVersion = obj.getString("aceVersion");

        /*
            "packageName": String
        */

        if (obj.has("packageName"))
            this.packageName = obj.getString("packageName");

        /*
            "clientType": String
        */

        if (obj.has("clientType"))
            this.clientType = obj.getString("clientType");

        /*
            "os": OsType
        */

        if (!obj.has("os"))
            throw new SchemaViolationException("JSON is missing required field: 'os'");

        // The presence check only ensures the key exists; converting the string into an OsType,
        // and below into a FormFactor, is left to those types' fromString.
        this.os = OsType.fromString(obj.getString("os"));

        /*
            "formFactor": FormFactor
        */

        if (!obj.has("formFactor"))
            throw new SchemaViolationException("JSON is missing required field: 'formFactor'");

        // After formFactor, the optional push object is parsed with the Push constructor. A push
        // object lacking target therefore aborts the whole subscriber with
        // SchemaViolationException.
        this.formFactor = FormFactor.fromString(obj.getString("formFactor"));

        /*
            "push": Push
        */

        if (obj.has("push"))
            this.push = new Push(obj.getJSONObject("push"));
    }

    public static Subscriber fromString(final String str) throws SchemaViolationException, JSONException {
        return new Subscriber(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Base fields come first, then the fields in parse order; each optional field is written
        // only when it is non-null.
        final JSONObject obj = super.toJSON();

        if (this.userId != null)
            obj.put("userId", this.userId);

        if (this.version == null)
            throw new SchemaViolationException("Required field not set: 'version'");

        obj.put("version", this.version);

        if (this.model == null)
            throw new SchemaViolationException("Required field not set: 'model'");

        obj.put("model", this.model);

        if (this.manufacturer == null)
            throw new SchemaViolationException("Required field not set: 'manufacturer'");

        obj.put("manufacturer", this.manufacturer);

        if (this.aceVersion != null)
            obj.put("aceVersion", this.aceVersion);

        if (this.packageName != null)
            obj.put("packageName", this.packageName);

        if (this.clientType != null)
            obj.put("clientType", this.clientType);

        if (this.os == null)
            throw new SchemaViolationException("Required field not set: 'os'");

        obj.put("os", this.os.toJSON());

        if (this.formFactor == null)
            throw new SchemaViolationException("Required field not set: 'formFactor'");

        obj.put("formFactor", this.formFactor.toJSON());

        // The nested object is serialized by Push.toJSON, which throws while its target is null.
        // isValid does not look into push, so a subscriber that passes isValid can still throw
        // here.
        if (this.push != null)
            obj.put("push", this.push.toJSON());

        return obj;
    }

    /**
     * Only the five required fields are checked; optional fields and the contents of push are not.
     */
    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.version == null)
            return false;

        if (this.model == null)
            return false;

        if (this.manufacturer == null)
            return false;

        if (this.os == null)
            return false;

        if (this.formFactor == null)
            return false;

        return true;
    }

    /**
     * Optional fields stay null when their keys are absent. Required fields are null only on an
     * object built with the no-argument constructor and not yet filled in.
     */
    public String userId;
    public String version;
    public String model;
    public String manufacturer;
    public String aceVersion;
    public String packageName;
    public String clientType;
    public OsType os;
    public FormFactor formFactor;
    public Push push;
}
