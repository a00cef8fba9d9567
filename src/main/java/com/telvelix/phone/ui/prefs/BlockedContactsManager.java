package com.telvelix.phone.ui.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.ui.PickupSipUri;
import com.telvelix.phone.ui.calllog.CallLogListFragment;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Call and SMS blocking (SettingsFragment entry 0). Lists the numbers in the local "blockedcontacts"
 * table; numbers are added from PickupSipUri (FROM=CallBlocking) or from the call-log picker
 * (CallLogListFragment) and removed with a tap. Every change goes to the server's blocklist first and
 * is stored locally when the server accepts it; listHasChanged then makes the drawer's next sync skip
 * its cached blocklist.
 */
public class BlockedContactsManager extends AppCompatActivity implements CallLogListFragment.BlockNumberInterface, View.OnClickListener {
    public static boolean listHasChanged = false;
    public static final int PICK_NUMBER_TO_BLOCK = 1;
    public static final String CALL_LOG_TAG = "call_log_picker";

    public ListView blockedList;
    public TextView noBlockedTV;
    public final List<BlockedNumber> blockedNumbers = new ArrayList<>();
    public DBAdapter.DatabaseHelper dbHelper;

    /** One row of the blockedcontacts table. */
    public static class BlockedNumber {
        public final String displayName;
        public final String number;
        public final String serverFormat;

        public BlockedNumber(String displayName, String number, String serverFormat) {
            this.displayName = displayName;
            this.number = number;
            this.serverFormat = serverFormat;
        }

        @Override
        public String toString() {
            return TextUtils.isEmpty(displayName) || displayName.equals(number) ? number : displayName + "\n" + number;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_contacts_manager);
        dbHelper = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
        blockedList = findViewById(R.id.blocked_list);
        noBlockedTV = findViewById(R.id.no_blocked_tv);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.block_number_btn).setOnClickListener(this);
        findViewById(R.id.block_from_call_log_btn).setOnClickListener(this);
        blockedList.setOnItemClickListener((parent, view, position, id) -> confirmUnblock(blockedNumbers.get(position)));
        loadBlockedNumbers();
    }

    @Override
    protected void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_image) {
            finish();
        } else if (id == R.id.block_number_btn) {
            Intent pick = new Intent(this, PickupSipUri.class);
            pick.putExtra("FROM", "CallBlocking");
            startActivityForResult(pick, PICK_NUMBER_TO_BLOCK);
        } else if (id == R.id.block_from_call_log_btn) {
            findViewById(R.id.call_log_container).setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.call_log_container, new CallLogListFragment(), CALL_LOG_TAG)
                    .addToBackStack(CALL_LOG_TAG)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getSupportFragmentManager().findFragmentByTag(CALL_LOG_TAG) == null) {
            findViewById(R.id.call_log_container).setVisibility(View.GONE);
        }
    }

    /** The call-log picker's choice: the digits of the number as shown, and the number as logged. */
    @Override
    public void numberSelected(String plainNumber, String formattedNumber) {
        getSupportFragmentManager().popBackStack();
        findViewById(R.id.call_log_container).setVisibility(View.GONE);
        blockNumber(plainNumber, formattedNumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_NUMBER_TO_BLOCK && resultCode == Activity.RESULT_OK && data != null) {
            String number = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            String original = data.getStringExtra("Original_Number");
            if (!TextUtils.isEmpty(number)) {
                blockNumber(number, TextUtils.isEmpty(original) ? number : original);
            }
        }
    }

    /**
     * The server keeps numbers in E.164 without the plus (the drawer's sync parses them back with
     * "+" in front).
     */
    public static String toServerFormat(String number) {
        return PhoneNumberFormatter.formatForSip(number, CallsUtils.getCountry()).replace("+", "");
    }

    public void blockNumber(final String plainNumber, final String displayName) {
        final String serverFormat = toServerFormat(plainNumber);
        TelveLix service = TelveLixApiService.instance.getService();
        String token = new SharedPreferencesAuthTokenStorage(this).getAccessToken();
        service.updateCallBlockedList(token, serverFormat).enqueue(new BaseRequestListener<BlockedNumberResponse>(this) {
            @Override
            public void onSuccess(Call<BlockedNumberResponse> call, Response<BlockedNumberResponse> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(BlockedContactsManager.this, DataCounter.class), "BlockedContactsManager_updateCallBlockedList_success");
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete(DBAdapter.BLOCKED_CONTACTS_TABLE_NAME, "server_format = ?", new String[]{serverFormat});
                ContentValues values = new ContentValues();
                values.put("display_name", displayName);
                values.put("data1", plainNumber);
                values.put("server_format", serverFormat);
                db.insert(DBAdapter.BLOCKED_CONTACTS_TABLE_NAME, null, values);
                listHasChanged = true;
                loadBlockedNumbers();
            }

            @Override
            public void onFailure(Call<BlockedNumberResponse> call, Throwable t) {
                Log.w("Blocking " + serverFormat + " failed: " + t);
                Toast.makeText(BlockedContactsManager.this, R.string.blocking_failed, Toast.LENGTH_LONG).show();
                super.onFailure(call, t);
            }
        });
    }

    public void unblockNumber(final BlockedNumber blocked) {
        TelveLix service = TelveLixApiService.instance.getService();
        String token = new SharedPreferencesAuthTokenStorage(this).getAccessToken();
        service.deleteFromCallBlockedList(token, blocked.serverFormat).enqueue(new BaseRequestListener<BlockedNumberResponse>(this) {
            @Override
            public void onSuccess(Call<BlockedNumberResponse> call, Response<BlockedNumberResponse> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(BlockedContactsManager.this, DataCounter.class), "BlockedContactsManager_deleteFromCallBlockedList_success");
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete(DBAdapter.BLOCKED_CONTACTS_TABLE_NAME, "server_format = ?", new String[]{blocked.serverFormat});
                listHasChanged = true;
                loadBlockedNumbers();
            }

            @Override
            public void onFailure(Call<BlockedNumberResponse> call, Throwable t) {
                Log.w("Unblocking " + blocked.serverFormat + " failed: " + t);
                Toast.makeText(BlockedContactsManager.this, R.string.blocking_failed, Toast.LENGTH_LONG).show();
                super.onFailure(call, t);
            }
        });
    }

    private void confirmUnblock(final BlockedNumber blocked) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.unblock_this_number)
                .setMessage(blocked.toString())
                .setPositiveButton(R.string.unblock, (dialog, which) -> {
                    dialog.dismiss();
                    unblockNumber(blocked);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void loadBlockedNumbers() {
        blockedNumbers.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try (Cursor c = db.query(DBAdapter.BLOCKED_CONTACTS_TABLE_NAME, new String[]{"display_name", "data1", "server_format"},
                null, null, null, null, "_id ASC")) {
            while (c.moveToNext()) {
                blockedNumbers.add(new BlockedNumber(c.getString(0), c.getString(1), c.getString(2)));
            }
        }
        blockedList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, blockedNumbers));
        noBlockedTV.setVisibility(blockedNumbers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
