package com.telvelix.phone.ui.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telvelix.phone.R;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.utils.Log;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * The SMS import and export screen (SettingsFragment entry 1). Export writes every stored message to
 * a CSV file in the app's folder; import reads a picked CSV file row by row through
 * MessageDBHelper.insertMessageFromCSV.
 */
public class SmsImportExportFragment extends Fragment implements View.OnClickListener {
    /**
     * FileOutputStream truncates, so each export overwrites the previous file of this name.
     */
    public static final String EXPORT_FILE_NAME = "messages.csv";
    /** The CSV columns, named as MessageDBHelper.insertMessageFromCSV reads them. */
    public static final String[] COLUMNS = {
            SipMessage.FIELD_FROM, SipMessage.FIELD_TO, SipMessage.FIELD_CONTACT, SipMessage.FIELD_BODY,
            SipMessage.FIELD_MIME_TYPE, SipMessage.FIELD_TYPE, SipMessage.FIELD_DATE, SipMessage.FIELD_STATUS,
            SipMessage.FIELD_READ, SipMessage.FIELD_FROM_FULL, SipMessage.FIELD_ATTACHMENT,
            SipMessage.FIELD_ATTACHMENT_LOCAL, SipMessage.FIELD_GROUP_ID, SipMessage.FIELD_GLOBAL_ID
    };

    /** Empty columns (no attachment, no group) are written as \N so that they come back as null. */
    public static final CSVFormat CSV = CSVFormat.DEFAULT.builder().setNullString("\\N").build();

    /**
     * Set in onCreateView; shows the result of the last export or import.
     */
    public TextView statusTV;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sms_import_export, container, false);
        v.findViewById(R.id.export_sms_btn).setOnClickListener(this);
        v.findViewById(R.id.import_sms_btn).setOnClickListener(this);
        v.findViewById(R.id.back_image).setOnClickListener(this);
        statusTV = v.findViewById(R.id.import_export_status_tv);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.export_sms_btn) {
            // On success the count and the full path are shown; only IOException is caught here.
            File file = new File(AdvancedSettingsActivity.getAppDirPath(getActivity()), EXPORT_FILE_NAME);
            try {
                int count = exportMessages(getActivity(), file);
                statusTV.setText(getString(R.string.export_sms_done, count, file.getAbsolutePath()));
            } catch (IOException e) {
                Log.e("SMS export failed", e);
                statusTV.setText(R.string.import_export_failed);
            }
        } else if (id == R.id.import_sms_btn) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("text/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            // The picked file comes back to onActivityResult under this request code.
            startActivityForResult(Intent.createChooser(pick, getString(R.string.import_sms)), SettingsFragment.CSV_IS_PICKED);
        } else if (id == R.id.back_image) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, leaves the status as it was.
        if (requestCode == SettingsFragment.CSV_IS_PICKED && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                int count = importMessages(getActivity(), data.getData());
                statusTV.setText(getString(R.string.import_sms_done, count));
            } catch (IOException | RuntimeException e) {
                Log.e("SMS import failed", e);
                statusTV.setText(R.string.import_export_failed);
            }
        }
    }

    /** Writes a header row and one row per stored message; returns the number of messages. */
    public static int exportMessages(Context context, File file) throws IOException {
        int count = 0;
        // Columns are selected in COLUMNS order, so cursor index i matches header column i. Rows
        // come oldest first.
        try (Cursor c = context.getContentResolver().query(SipMessage.MESSAGE_URI, COLUMNS, null, null, SipMessage.FIELD_DATE + " ASC");
             Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
             CSVPrinter printer = new CSVPrinter(out, CSV.builder().setHeader(COLUMNS).build())) {
            // With a null cursor the file still gets the header row, which the printer writes when
            // it is built, and 0 is returned.
            if (c != null) {
                while (c.moveToNext()) {
                    Object[] row = new Object[COLUMNS.length];
                    // Null cells are written as \N through the format's null string.
                    for (int i = 0; i < COLUMNS.length; i++) {
                        row[i] = c.getString(i);
                    }
                    // The read flag is stored as 0/1 and read back with Boolean.parseBoolean.
                    row[8] = String.valueOf(c.getInt(8) != 0);
                    // Index 8 must stay FIELD_READ in COLUMNS for the override above; a stored 1
                    // is written as true and a 0 as false.
                    printer.printRecord(row);
                    count++;
                }
            }
        }
        return count;
    }

    /** Reads a CSV written by exportMessages (header first) and stores each row; returns the row count. */
    public static int importMessages(Context context, Uri uri) throws IOException {
        int count = 0;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            HashMap<String, Integer> headerMap = null;
            for (CSVRecord record : CSV.parse(reader)) {
                String[] values = record.values();
                // CSV has no header configured, so the header comes back as an ordinary record.
                // The first record becomes the name-to-position map and is skipped; an empty file
                // returns 0.
                if (headerMap == null) {
                    headerMap = new HashMap<>();
                    for (int i = 0; i < values.length; i++) {
                        // A repeated header name keeps its last position.
                        headerMap.put(values[i], i);
                    }
                    continue;
                }
                MessageDBHelper.insertMessageFromCSV(context, values, headerMap);
                // Counts rows handed to insertMessageFromCSV.
                count++;
            }
        }
        return count;
    }
}
