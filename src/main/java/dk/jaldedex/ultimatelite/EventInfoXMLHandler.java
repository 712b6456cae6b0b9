/*
 * Builds an EventInfo from a SAX stream. startElement clears a shared text buffer and opens a
 * TimingLocation or Wave object when that element begins, and characters accumulates text.
 * endElement copies the buffered text into whichever object is open. An open wave takes precedence
 * over an open location, and event-level fields are read only while neither is open. Each
 * completed wave or location is handed to the EventInfo when its closing tag arrives, and
 * getEventInfo returns the accumulated result once parsing is done.
 */
package dk.jaldedex.ultimatelite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EventInfoXMLHandler extends DefaultHandler {
    /**
     * Text of the element being read. It is replaced at every start tag, so a parent element's
     * text is discarded once a child begins and only leaf elements yield usable values.
     */
    private StringBuffer mElementValue = null;
    private Boolean mElementOn = false;
    private EventInfo mEventInfo = null;
    private TimingLocation mLocation = null;
    private Wave mWave = null;

    public EventInfoXMLHandler(LoginInfo loginInfo) {
        mEventInfo = new EventInfo(loginInfo);
    }

    public EventInfo getEventInfo() {
        return mEventInfo;
    }

    /**
     * Parses the buffer as a date only, e.g. "2019-06-01". Text that does not begin with that
     * pattern gives null rather than an exception.
     */
    public Date getElementDateValue() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            return sdf.parse(mElementValue.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The ".000" in the pattern is literal text, so "2019-06-01 09:30:00.000" parses. A value with
     * any other milliseconds fails and yields null.
     */
    public Date getElementDateTimeValue() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
        try {
            return sdf.parse(mElementValue.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Returns 0 when the buffer is not an integer, e.g. "" or "7x", after printing the stack
     * trace. Callers cannot tell a failed parse from a real zero.
     */
    public int getElementIntValue() {
        int intValue = 0;
        try {
            intValue = Integer.parseInt(mElementValue.toString());
        } catch (Exception e) {

            e.printStackTrace();
        }
        return intValue;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        mElementOn = true;
        mElementValue = new StringBuffer();
        if (localName.equalsIgnoreCase("Location")) {
            mLocation = new TimingLocation();
        } else if (localName.equalsIgnoreCase("Wave")) {
            mWave = new Wave();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        mElementOn = false;
        if (mEventInfo == null) {
            return;
        }
        if (mWave != null) {
            if (localName.equalsIgnoreCase("WaveID")) {
                mWave.setWaveId(getElementIntValue());
            } else if (localName.equalsIgnoreCase("WaveTitle")) {
                mWave.setWaveTitle(mElementValue.toString());
            } else if (localName.equalsIgnoreCase("WaveDateTime")) {
                mWave.setWaveDate(getElementDateTimeValue());
            } else if (localName.equalsIgnoreCase("Wave")) {
                mEventInfo.addWave(mWave);
                mWave = null;
            }
        } else if (mLocation != null) {
            if (localName.equalsIgnoreCase("LocationID")) {
                mLocation.setLocationId(getElementIntValue());
            } else if (localName.equalsIgnoreCase("LocationTitle")) {
                mLocation.setLocationTitle(mElementValue.toString());
            } else if (localName.equalsIgnoreCase("Location")) {
                mEventInfo.addLocation(mLocation);
                mLocation = null;
            }
        } else {
            // Event-level fields are matched only here, so an EventName nested inside an open Wave
            // or Location would be ignored.
            if (localName.equalsIgnoreCase("EventName")) {
                mEventInfo.setEventTitle(mElementValue.toString());
            } else if (localName.equalsIgnoreCase("EventYear")) {
                mEventInfo.setEventYear(mElementValue.toString());
            } else if (localName.equalsIgnoreCase("EventDate")) {
                mEventInfo.setEventDate(getElementDateValue());
            } else if (localName.equalsIgnoreCase("EventEndDate")) {
                mEventInfo.setEventEndDate(getElementDateValue());
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (mElementOn) {
            // SAX may deliver one element's text in several chunks, so chunks are appended. In
            // each chunk the two-character sequence backslash-n becomes a real newline.
            String s = new String(ch, start, length).replace("\\n", "\n");
            mElementValue.append(s);
        }
    }
}
