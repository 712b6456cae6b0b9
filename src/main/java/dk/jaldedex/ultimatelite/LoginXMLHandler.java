/*
 * Fills a LoginInfo from a SAX stream by buffering each element's text and, on its closing tag,
 * storing it as status, reason, name or token. Tag names are matched ignoring case and at any
 * depth, and other elements are ignored.
 */
package dk.jaldedex.ultimatelite;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginXMLHandler extends DefaultHandler {
    private StringBuffer mElementValue = null;
    private Boolean mElementOn = false;
    private LoginInfo mLoginInfo = null;

    /**
     * Leaves the credentials unset, so the result carries only the reply fields.
     */
    public LoginXMLHandler() {
        mLoginInfo = new LoginInfo();
    }

    public LoginXMLHandler(LoginCredentials loginCredentials) {
        mLoginInfo = new LoginInfo(loginCredentials);
    }

    public LoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes) throws SAXException {
        mElementOn = true;
        mElementValue = new StringBuffer();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        mElementOn = false;
        if (mLoginInfo == null) {
            return;
        }

        // A tag that appears more than once keeps the text of its last occurrence.
        if (localName.equalsIgnoreCase("Status")) {
            mLoginInfo.setStatus(mElementValue.toString());
        } else if (localName.equalsIgnoreCase("Reason")) {
            mLoginInfo.setReason(mElementValue.toString());
        } else if (localName.equalsIgnoreCase("Name")) {
            mLoginInfo.setFullName(mElementValue.toString());
        } else if (localName.equalsIgnoreCase("Token")) {
            mLoginInfo.setToken(mElementValue.toString());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        if (mElementOn) {
            // Text may arrive in several chunks, which are appended. The two-character sequence
            // backslash-n becomes a newline.
            String s = new String(ch, start, length).replace("\\n", "\n");
            mElementValue.append(s);
        }
    }
}
