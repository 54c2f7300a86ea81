/*
 * Turns one parsed scan into what the result screen shows and does. The constructor switches once
 * on zxing's parsed kind to set the title and icon resources and append that kind's action button,
 * then appends Share and Search for every kind. The screen reads the title, icon and buttons by
 * index through the getters, and a press starts the stored intent, ending in a toast when nothing
 * can handle it. Subclasses override handleButtonPress and isSensitive to act differently.
 */
package com.prilano.android.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.prilano.core.BarcodeResult;
import com.prilano.core.parsed.BarcodeType;
import com.qrcodereaderpro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the result screen shows and offers for one scan: the kind zxing's parser found, its title
 * and icon, and up to eight buttons, each starting the intent that acts on that kind. Every kind
 * ends with Share and Search.
 */
public class ResultActionHandler {
    /**
     * One button's icon and label resource ids and the intent started when it is pressed; the
     * intent is null for a button whose press a subclass handles itself.
     */
    private static final class Button {
        final int icon;
        final int text;
        final Intent intent;

        Button(int icon, int text, Intent intent) {
            this.icon = icon;
            this.text = text;
            this.intent = intent;
        }
    }

    protected final Activity activity;
    protected final ParsedResult parsed;
    private final BarcodeResult result;
    /**
     * Buttons in the order they are added, so a button's position here is the index the screen
     * passes to the getters and to handleButtonPress.
     */
    private final List<Button> buttons = new ArrayList<>();
    private int title;
    private int icon;

    public ResultActionHandler(Activity activity, BarcodeResult result, ParsedResult parsed) {
        this.activity = activity;
        this.result = result;
        this.parsed = parsed;
        // The parser's display text, used below as the shopping query for PRODUCT and ISBN codes.
        String contents = parsed.getDisplayResult();
        switch (parsed.getType()) {
            case URI:
                setKind(R.string.result_type_uri, R.drawable.type_uri);
                // getUri parses the URIParsedResult's URI, so Open views exactly the link the
                // parser extracted.
                addButton(R.drawable.button_open, R.string.result_button_open, new Intent(Intent.ACTION_VIEW, getUri()));
                break;
            case PRODUCT:
                setKind(R.string.result_type_product, R.drawable.type_product);
                addButton(R.drawable.button_product, R.string.result_button_product, lookUp(contents));
                break;
            case ISBN:
                setKind(R.string.result_type_isbn, R.drawable.type_isbn);
                addButton(R.drawable.button_product, R.string.result_button_product, lookUp(contents));
                break;
            case TEL:
                setKind(R.string.result_type_tel, R.drawable.type_tel);
                addButton(R.drawable.button_dial, R.string.result_button_dial,
                        new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) parsed).getTelURI())));
                break;
            case EMAIL_ADDRESS:
                setKind(R.string.result_type_email, R.drawable.type_email);
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                String[] tos = email.getTos();
                // Only the first recipient goes into the mailto URI; with no recipients the URI is
                // just "mailto:", and the subject and body still travel as extras.
                addButton(R.drawable.button_email, R.string.result_button_email,
                        new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (tos != null && tos.length > 0 ? tos[0] : "")))
                                .putExtra(Intent.EXTRA_SUBJECT, email.getSubject())
                                .putExtra(Intent.EXTRA_TEXT, email.getBody()));
                break;
            case SMS:
                setKind(R.string.result_type_sms, R.drawable.type_sms);
                SMSParsedResult sms = (SMSParsedResult) parsed;
                // Only the first number is used, and the sms_body extra carries the message text
                // to the messaging app.
                addButton(R.drawable.button_sms, R.string.result_button_sms,
                        new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + sms.getNumbers()[0])).putExtra("sms_body", sms.getBody()));
                break;
            case GEO:
                setKind(R.string.result_type_geo, R.drawable.type_geo);
                addButton(R.drawable.button_map, R.string.result_button_map,
                        new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) parsed).getGeoURI())));
                break;
            case ADDRESSBOOK:
                setKind(R.string.result_type_addressbook, R.drawable.type_addressbook);
                AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
                // The contact insert screen is pre-filled with the first name, phone number and
                // email, each null when its list is null or empty.
                addButton(R.drawable.button_contact, R.string.result_button_contact,
                        new Intent(ContactsContract.Intents.Insert.ACTION)
                                .setType(ContactsContract.Contacts.CONTENT_TYPE)
                                .putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()))
                                .putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()))
                                .putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails())));
                break;
            case CALENDAR:
                setKind(R.string.result_type_calendar, R.drawable.type_calendar);
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                addButton(R.drawable.button_calendar, R.string.result_button_calendar,
                        new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp())
                                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp())
                                .putExtra(CalendarContract.Events.TITLE, event.getSummary())
                                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription()));
                break;
            case WIFI:
                // The join button has no intent: WifiResultHandler does the press itself.
                setKind(R.string.result_type_wifi, R.drawable.type_wifi);
                addButton(R.drawable.button_wifi, R.string.result_button_wifi, null);
                break;
            case VIN:
                setKind(R.string.result_type_vin, R.drawable.type_vin);
                break;
            // Any other kind, plain text included, is shown as text and gets only Share and
            // Search.
            default:
                setKind(R.string.result_type_text, R.drawable.type_text);
                break;
        }
        // Share and Search use the raw scanned text rather than the display text, whatever the
        // kind.
        addButton(R.drawable.button_share, R.string.result_button_share,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, result.getText()));
        // Uri.encode keeps the whole text inside the q parameter: "a b&c" becomes "a%20b%26c".
        addButton(R.drawable.button_search, R.string.result_button_search,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(result.getText()))));
    }

    private void setKind(int title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    private void addButton(int icon, int text, Intent intent) {
        buttons.add(new Button(icon, text, intent));
    }

    /**
     * Builds a shopping-tab web search for a product or ISBN number, its text encoded into the
     * query.
     */
    private static Intent lookUp(String product) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?tbm=shop&q=" + Uri.encode(product)));
    }

    /**
     * Returns the first entry, or null for a null or empty array, so a contact with no phone gets
     * a null extra instead of an exception.
     */
    private static String first(String[] values) {
        return values != null && values.length > 0 ? values[0] : null;
    }

    public BarcodeType getType() {
        // Maps zxing's parsed type to the app's BarcodeType by name; a name missing from
        // BarcodeType makes valueOf throw IllegalArgumentException.
        return BarcodeType.valueOf(parsed.getType().name());
    }

    public Uri getUri() {
        // Null for every kind except a link.
        return parsed instanceof URIParsedResult ? Uri.parse(((URIParsedResult) parsed).getURI()) : null;
    }

    public CharSequence getDisplayContents() {
        return parsed.getDisplayResult();
    }

    public int getDisplayTitle() {
        return title;
    }

    public int getTypeIconResource() {
        return icon;
    }

    public int getButtonCount() {
        // Three for kinds with an action button of their own, two for VIN and plain text.
        return buttons.size();
    }

    public int getButtonIcon(int index) {
        return buttons.get(index).icon;
    }

    public int getButtonText(int index) {
        return buttons.get(index).text;
    }

    public void handleButtonPress(int index) {
        Intent intent = buttons.get(index).intent;
        // The toast names the intent's data URI when it has one, such as the link for Open or the
        // tel: URI for Dial, and otherwise the scanned text, as for Share.
        String link = intent.getData() != null ? intent.getDataString() : result.getText();
        // Every button's intent starts here, so a missing app is reported in one place.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            handleFallback(activity, intent, link);
        }
    }

    public BarcodeResult getResult() {
        return result;
    }

    /** True for contents that must not go to the clipboard. */
    public boolean isSensitive() {
        // The base handler lets every kind be copied; WifiResultHandler overrides this.
        return false;
    }

    /** Tells the user that no app could open the link, instead of failing. */
    public static void handleFallback(Activity activity, Intent intent, String url) {
        // The message is the result_no_app string formatted with url as its argument.
        Toast.makeText(activity, activity.getString(R.string.result_no_app, url), Toast.LENGTH_LONG).show();
    }

    public static void handleLaunchFailure(Activity activity, Intent intent, String url) {
        // Reports a failed launch the same way as handleFallback.
        handleFallback(activity, intent, url);
    }
}
