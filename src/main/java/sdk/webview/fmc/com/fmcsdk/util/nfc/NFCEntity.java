/*
 * Reads and writes a compact tag text: a type digit (0 asset, 1 location), the number, an optional
 * "|" and version, then optionally "&" and "|"-separated events. Each event is one type character
 * followed by a twelve-digit time in the yyyyMMddHHmm pattern. parse fills this instance from such
 * a string, and toString writes the same layout back from the fields. The one SimpleDateFormat
 * field is shared by both directions. For example, "0P7|3" parses to type ASSET, number "P7",
 * version "3", and no events.
 */
package sdk.webview.fmc.com.fmcsdk.util.nfc;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NFCEntity {
    public static final String VERSION                  = "version";
    public static final String TYPE_ASSET               = "ASSET";
    public static final String TYPE_LOCATION            = "LOCATION";
    public static final String SPLITCHAR                = "|";
    public static final String EVENT_START              = "&";

    /**
     * Minute precision only, so seconds and milliseconds of an event time are dropped when it is
     * written out.
     */
    private SimpleDateFormat   format                   = new SimpleDateFormat("yyyyMMddHHmm");
    private String type                                 = TYPE_ASSET;
    private String number                               = "";
    private String version                              = "";
    private int eventCount                              = 3;
    private List<Event> eventList                       = new ArrayList<>();


    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    /**
     * Events are appended to the existing list, so reusing an instance adds to earlier events. A
     * first character other than 0 or 1 keeps the previous type. An event whose time fails to
     * parse is left out.
     */
    public NFCEntity parse(String message) {
        // Only the part after the first "&" is read as events. Anything after a second "&" is
        // ignored.
        String[] contents = message.split(EVENT_START);
        String typeAndNumber = contents[0];
        // The first character selects the type, so an empty message throws
        // StringIndexOutOfBoundsException here.
        String typeDigit = typeAndNumber.substring(0, 1);
        if (typeDigit.equals("0")) {
            this.setType(TYPE_ASSET);
        } else if (typeDigit.equals("1")) {
            this.setType(TYPE_LOCATION);
        }

        // indexOf matches "|" literally, unlike String.split, which takes a regex. For "0P7" there
        // is no "|", so the number is "P7" and the version keeps its previous value.
        int index = typeAndNumber.indexOf(SPLITCHAR);
        if (index != -1) {
            this.setNumber(typeAndNumber.substring(1, index));
            this.setVersion(typeAndNumber.substring(index + 1));
        } else {
            this.setNumber(typeAndNumber.substring(1));
        }
        String[] eventArray = {};
        if(contents.length > 1) {
            // The pipe is escaped because split takes a regex and a bare "|" would match at every
            // position.
            eventArray = contents[1].split("\\|");
        }

        for (int i = 0; i < eventArray.length; i++) {
            String event = eventArray[i];
            // An empty event, as between two adjacent "|", throws here. Trailing empty pieces are
            // already dropped by split.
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
        // A type that is neither constant writes no digit, and the string could not be parsed
        // back.
        if (this.type.equals(TYPE_ASSET)) {
            sb.append("0");
        } else if (this.type.equals(TYPE_LOCATION)) {
            sb.append("1");
        }
        sb.append(this.number);
        // An empty version is omitted along with its separator, which matches the parse branch
        // with no "|".
        if(!TextUtils.isEmpty(version)) {
            sb.append(SPLITCHAR);
            sb.append(this.version);
        }
        if (eventList.size() > 0) {
            sb.append(EVENT_START);
            for (Event e : eventList) {
                sb.append(e.type);
                sb.append(format.format(e.time));
                sb.append(SPLITCHAR);
            }
            // Removes the separator left after the last event. This runs only when at least one
            // event was written.
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }

    class Event {
        String type;
        Date time;
    }
}
