/*
 * Turns an incoming Android Intent into a Results value holding a URI and MIME type. parse chooses
 * by action: ACTION_SEND reads shared text or the first clip item, ACTION_VIEW takes the intent's
 * data and type, and any other action gives null. Results is Parcelable, so a parsed result can be
 * passed on inside another Intent or Bundle. The parser never sets its label, which stays null
 * until setLabel is called.
 */
package com.renrator.cast.xcast.intent;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class IntentParser {
    private Intent intent;

    public IntentParser(Intent intent) {
        this.intent = intent;
    }

    /**
     * Returns null for a null intent, a missing action, or an action other than send or view.
     */
    public Results parse() {
        // Figure out what to do based on the intent action
        Results results = null;

        if ((intent == null) || (intent.getAction() == null))
            return null;

        String intentAction = intent.getAction();

        if (intentAction.equals(Intent.ACTION_SEND)) {
            results = parseSendIntent();
        } else if (intentAction.equals(Intent.ACTION_VIEW)) {
            results = parseViewIntent();
        }

        return results;
    }

    /**
     * A text MIME type without EXTRA_TEXT returns null instead of trying the clip data; any other
     * type, including null, is looked up in the clip data.
     */
    private Results parseSendIntent() {
        // Get the MIME type
        String intentType = intent.getType();

        if (intentType != null && intentType.startsWith("text/")) {
            // Shared text is treated as a URI
            if (intentType.startsWith("text/") && (intent.getStringExtra(Intent.EXTRA_TEXT) != null)) {
                String stream = intent.getStringExtra(Intent.EXTRA_TEXT);
                return new Results(Uri.parse(stream), intentType);
            }
            return null;
        }

        ClipData clipData = intent.getClipData();
        if (clipData != null) {
            int clipSize = clipData.getItemCount();
            // Stops at the first non-null item, so with several clips only one URI is returned.
            for (int i = 0; i < clipSize; i++) {
                ClipData.Item item = clipData.getItemAt(i);
                if (item != null) {
                    return new Results(item.getUri(), intentType);
                }
            }
        }

        return null;
    }

    private Results parseViewIntent() {
        return new Results(intent.getData(), intent.getType());
    }

    /**
     * Gives null when there is no intent or no extra under that name.
     */
    public Parcelable getParcelableExtra(String name) {
        if (intent != null && intent.hasExtra(name))
            return intent.getParcelableExtra(name);

        return null;
    }

    public static class Results implements Parcelable {
        private Uri uri;
        private String type;
        private String label;

        public void setLabel(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public Results() {
        }

        public Results(Uri uri, String type) {
            this.uri = uri;
            this.type = type;
        }

        /**
         * Reads uri, type, then label, the same order writeToParcel writes them; changing one
         * order without the other scrambles the fields on unparceling.
         */
        public Results(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
            type = in.readString();
            label = in.readString();
        }

        public Uri getUri() {
            return uri;
        }

        public String getType() {
            return type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeString(type);
            dest.writeString(label);
        }

        public static final Parcelable.Creator<Results> CREATOR = new Parcelable.Creator<Results>() {
            public Results createFromParcel(Parcel in) {
                return new Results(in);
            }

            public Results[] newArray(int size) {
                return new Results[size];
            }
        };
    }
}
