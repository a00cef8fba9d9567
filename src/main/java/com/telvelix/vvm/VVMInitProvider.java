package com.telvelix.vvm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.jetbrains.annotations.Nullable;

/**
 * A simple {@link ContentProvider} that keeps the application context as early as possible,
 * so the library does not need to be initialized straight from the application.
 *
 */
public class VVMInitProvider extends ContentProvider {
    //Because all content providers are started very early in application start
    //this is a good place to populate simple vars early.
    public static Context vvmContext = null;

    @Override
    public boolean onCreate() {
        //Initialize simple early variables.
        vvmContext = getContext();
        // Returning true reports that the provider loaded; it exists only to keep the context, so
        // the query, insert, update and delete methods do nothing.
        return true;
    }

    /**
     * The content provider declaration requires unique authority while the only variable
     * that will be managed by product developer is applicationID. As such we ought to
     * enforce authority to be a combination of applicationID and some extra parms. As
     * runtime this cant really be enforced authority is used from manifest so lets just
     * hope they have the same variables.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo providerInfo) {
        // So if the provider info is null something is truly wrong.
        if(providerInfo == null) {
            // The provider cannot work without its manifest info, so startup fails at once instead
            // of later.
            throw new NullPointerException("VVMInitProvider ProviderInfo cannot be null.");
        }
        // Be sure that the authority is not the default one and if it is it means that there
        // was no applicationId variable found in application gradle
        if ("com.telvelix.vvm.vvminitprovider".equals(providerInfo.authority)) {
            throw new IllegalStateException("Incorrect provider authority in manifest. Most likely due to a " +
                    "missing applicationId variable in application's build.gradle.");
        }
        super.attachInfo(context, providerInfo);
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getVVMContext(){
        return vvmContext;
    }
}
