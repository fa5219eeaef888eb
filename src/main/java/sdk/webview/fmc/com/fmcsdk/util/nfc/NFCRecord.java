/*
 * Same text layout as NFCEntity but without a version part: a type digit (0 asset, 1 location),
 * the number, then optionally "&" and "|"-separated events. Each event is a type character plus a
 * yyyyMMddHHmm time. parse fills this instance and appends events, and toString rebuilds the
 * string from the fields with the same date format.
 */
package sdk.webview.fmc.com.fmcsdk.util.nfc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NFCRecord {
    public static final String TYPE_ASSET               = "ASSET";
    public static final String TYPE_LOCATION            = "LOCATION";
    public static final String SPLITCHAR                = "|";
    public static final String EVENT_START              = "&";

    private SimpleDateFormat   format                   = new SimpleDateFormat("yyyyMMddHHmm");
    private String type                                 = TYPE_ASSET;
    private String number                               = "";
    private List<Event> eventList                       = new ArrayList<>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    /**
     * Appends to the existing event list. An unknown type digit keeps the previous type, and an
     * event with an unparseable time is left out.
     */
    public NFCRecord parse(String message) {
        // Only the first "&" section holds events. An empty message fails below when the first
        // character is taken.
        String[] contents = message.split(EVENT_START);
        String typeAndNumber = contents[0];
        String typeDigit = typeAndNumber.substring(0, 1);
        if (typeDigit.equals("0")) {
            this.setType(TYPE_ASSET);
        } else if (typeDigit.equals("1")) {
            this.setType(TYPE_LOCATION);
        }
        // Everything after the digit becomes the number, so "0P7|3" gives number "P7|3".
        this.setNumber(typeAndNumber.substring(1));
        String[] eventArray = {};
        if(contents.length > 1) {
            // The escaped pipe is needed because split treats its argument as a regex.
            eventArray = contents[1].split("\\|");
        }

        for (int i = 0; i < eventArray.length; i++) {
            String event = eventArray[i];
            // An empty event, as between two adjacent pipes, throws
            // StringIndexOutOfBoundsException.
            String eventType = event.substring(0, 1);
            String timeString = event.substring(1);
            Event evs = new Event();
            evs.type = eventType;
            try {
                evs.time = format.parse(timeString);
            } catch (ParseException e1) {
                e1.printStackTrace();
                continue;
            }
            eventList.add(evs);
        }
        return this;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        if (this.type.equals(TYPE_ASSET)) {
            sb.append("0");
        } else if (this.type.equals(TYPE_LOCATION)) {
            sb.append("1");
        }
        // An unknown type contributes no digit, so the output then starts directly with the
        // number.
        sb.append(this.number);

        if (eventList.size() > 0) {
            sb.append(EVENT_START);
            for (Event e : eventList) {
                sb.append(e.type);
                sb.append(format.format(e.time));
                sb.append(SPLITCHAR);
            }
            // Drops the trailing "|" after the last event.
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    class Event {
        String type;
        Date time;
    }
}
