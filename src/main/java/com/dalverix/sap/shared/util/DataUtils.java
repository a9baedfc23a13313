/*
 * Provides static helpers for short-URL ids and for replacing base64 values inside web-service
 * message text with a fixed marker. filterBase64Data runs three passes in order, for
 * AttachmentData, PhotoInput and SummaryInput, each starting from the text the previous pass
 * produced. Every pass finds the attribute name without regard to case, checks the tags around it
 * and the following <Value> element, and swaps that value for the marker when it holds data. The
 * tag constants supply both the texts compared and the lengths used for bounds checks.
 */
package com.dalverix.sap.shared.util;

/**
 * Utility methods for dealing with application data.
 */
public final class DataUtils {
    /**
     * Tag texts compared ignoring case; their lengths also set the bounds checks, for example
     * "<Attributename>" is 15 characters, so a '>' at index 14 or later leaves room to read the
     * whole tag ending there.
     */
    private static final String WS_ATTRIBUTE_NAME_OPENING_TAG = "<Attributename>";
    private static final String WS_ATTRIBUTE_NAME_CLOSING_TAG = "</Attributename>";
    private static final String WS_TYPE_OPENING_TAG           = "<Type>";
    private static final String WS_TYPE_CLOSING_TAG           = "</Type>";
    private static final String WS_VALUE_OPENING_TAG          = "<Value>";
    private static final String WS_VALUE_CLOSING_TAG          = "</Value>";

    /**
     * Attribute names whose values get replaced; AttachmentData must sit in an <Attributename>
     * element, while PhotoInput and SummaryInput must sit in a <Type> element.
     */
    private static final String WS_BASE64_DATA_ATTRIBUTE         = "AttachmentData";
    private static final String WS_BASE64_SUMMARY_INPUT_ATTRIBUTE = "SummaryInput";
    private static final String WS_BASE64_PHOTO_INPUT_ATTRIBUTE   = "PhotoInput";

    private DataUtils() {}

    /**
     * True only for a non-null, non-empty string that does not start with "http" in any case and
     * contains no ':', '/' or '.'; for example "a1b2" gives true, while "x.com" and "HttpX" give
     * false.
     */
    public static boolean isTinyURLId(String urlString) {
        return urlString != null && !"".equals(urlString) && !urlString.toLowerCase().startsWith("http")
                && (urlString.indexOf(":") == -1) && (urlString.indexOf("/") == -1) && (urlString.indexOf(".") == -1);
    }

    /**
     * Appends id to a fixed base address as is, with no encoding and no check; isTinyURLId is the
     * separate test for whether a string looks like such an id.
     */
    public static String buildTinyURL(String id) {
        return "http://tinyurl.com/" + id;
    }

    /**
     * Returns null for null input; otherwise returns the text with each recognised base64 value
     * replaced by "[base64 data removed]", and text with no recognised match comes back unchanged.
     */
    public static String filterBase64Data(String webServiceMessage) {
        String ret = webServiceMessage;

        if (webServiceMessage != null) {
            // base64 data
            ret = webServiceMessage;
            // Reset before every value scan and shared by all three passes.
            boolean containsBase64Data;
            // Every AttachmentData occurrence is checked, like the photo and summary
            // attributes below, which are all looped over.
            int base64AttachmentNameIndex = ret.toLowerCase().indexOf(WS_BASE64_DATA_ATTRIBUTE.toLowerCase());
            // Each hit is only a candidate; it is accepted when the name is the whole text of an
            // <Attributename> element that is followed by a <Value> element.
            while (base64AttachmentNameIndex != -1) {
                // The nearest '>' at or before the hit and the nearest '<' after the name bracket
                // the element text, which must equal the name once trimmed, so a hit inside longer
                // text such as "MyAttachmentData" is rejected.
                int prevClosingTagIndex = (ret.lastIndexOf('>', base64AttachmentNameIndex));
                int nextOpeningTagIndex =
                        (ret.indexOf('<', base64AttachmentNameIndex + WS_BASE64_DATA_ATTRIBUTE.length()));
                // The two index bounds keep the substring calls below inside the string, so a hit
                // too near either end is skipped instead of throwing
                // StringIndexOutOfBoundsException.
                if (prevClosingTagIndex != -1 && nextOpeningTagIndex != -1
                        && ret.substring(prevClosingTagIndex + 1, nextOpeningTagIndex).trim().equalsIgnoreCase(
                                WS_BASE64_DATA_ATTRIBUTE)
                        && prevClosingTagIndex >= WS_ATTRIBUTE_NAME_OPENING_TAG.length() - 1
                        && nextOpeningTagIndex <= ret.length() - WS_ATTRIBUTE_NAME_CLOSING_TAG.length()) {
                    // Compares the 15 characters ending at the '>' with <Attributename> and the 16
                    // characters starting at the '<' with </Attributename>, both ignoring case.
                    if (ret.substring(prevClosingTagIndex - WS_ATTRIBUTE_NAME_OPENING_TAG.length() + 1,
                            prevClosingTagIndex + 1).equalsIgnoreCase(WS_ATTRIBUTE_NAME_OPENING_TAG)
                            && ret.substring(nextOpeningTagIndex,
                                    nextOpeningTagIndex + WS_ATTRIBUTE_NAME_CLOSING_TAG.length()).equalsIgnoreCase(
                                    WS_ATTRIBUTE_NAME_CLOSING_TAG)) {

                        // Jumps to the first '<' after the closing attribute-name tag, so any text
                        // between the tags is passed over and the next tag must be <Value>, again
                        // bounds-checked before the comparison.
                        nextOpeningTagIndex =
                                ret.indexOf('<', nextOpeningTagIndex + WS_ATTRIBUTE_NAME_CLOSING_TAG.length());
                        if ((nextOpeningTagIndex != -1)
                                && nextOpeningTagIndex <= (ret.length()) - WS_VALUE_OPENING_TAG.length()
                                && ret.substring(nextOpeningTagIndex, nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length())
                                        .equalsIgnoreCase(WS_VALUE_OPENING_TAG)) {
                            // Scans forward until the first '<' or the first character other than
                            // space, CR or LF; a tab or any other character counts as data, so a
                            // value of only spaces and line breaks is left as it is.
                            containsBase64Data = false;
                            for (int i = nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length() + 1; i < ret.length(); i++) {
                                char nextChar = ret.charAt(i);
                                if (nextChar == '<') {
                                    break;
                                }
                                if (nextChar != ' ' && nextChar != '\n' && nextChar != '\r') {
                                    containsBase64Data = true;
                                    break;
                                }
                            }

                            // Keeps everything up to and including <Value> and everything from
                            // "</Value>" onward; the closing tag is searched exactly as written,
                            // not ignoring case, and when none is found all text after <Value> is
                            // dropped.
                            if (containsBase64Data) {
                                String beginningData = ret.substring(0, nextOpeningTagIndex + WS_VALUE_OPENING_TAG
                                        .length());
                                String endData = "";
                                int closingTagIndex =
                                        ret.indexOf(WS_VALUE_CLOSING_TAG, nextOpeningTagIndex
                                                + WS_VALUE_OPENING_TAG.length() + 1);
                                if (closingTagIndex != -1) {
                                    endData = ret.substring(closingTagIndex);
                                }
                                // Example:
                                // "<Attributename>AttachmentData</Attributename><Value>xyz</Value>"
                                // becomes the same text with "[base64 data removed]" in place of
                                // "xyz".
                                ret = beginningData + "[base64 data removed]" + endData;
                            }

                        }
                    }
                }
                // Searches again from one past the current hit in the updated text; edits only
                // touch text after the hit, so earlier positions stay valid, and the marker holds
                // none of the three names, so a replaced value is not matched again.
                base64AttachmentNameIndex = ret.toLowerCase().indexOf(WS_BASE64_DATA_ATTRIBUTE.toLowerCase(),
                        base64AttachmentNameIndex + 1);
            }
            // end base64 data

            // base64 photo data
            String tempRet = null;
            // PhotoInput pass with the same steps, except the name must be the text of a <Type>
            // element; tempRet is set to ret after each replacement so later searches and scans
            // see the shortened text.
            tempRet = ret;
            int base64PhotoInputNameIndex = tempRet.toLowerCase().indexOf(WS_BASE64_PHOTO_INPUT_ATTRIBUTE.toLowerCase());
            while (base64PhotoInputNameIndex != -1) {
                int prevClosingTagIndex = (tempRet.lastIndexOf('>', base64PhotoInputNameIndex));
                int nextOpeningTagIndex =
                        (tempRet.indexOf('<', base64PhotoInputNameIndex + WS_BASE64_PHOTO_INPUT_ATTRIBUTE.length()));
                if (prevClosingTagIndex != -1 && nextOpeningTagIndex != -1
                        && tempRet.substring(prevClosingTagIndex + 1, nextOpeningTagIndex).trim().equalsIgnoreCase(
                                WS_BASE64_PHOTO_INPUT_ATTRIBUTE)
                        && prevClosingTagIndex >= WS_TYPE_OPENING_TAG.length() - 1
                        && nextOpeningTagIndex <= tempRet.length() - WS_TYPE_CLOSING_TAG.length()) {
                    // <Type> is 6 characters and </Type> is 7, so the bounds above need the '>' at
                    // index 5 or later and the '<' at least 7 characters before the end.
                    if (tempRet.substring(prevClosingTagIndex - WS_TYPE_OPENING_TAG.length() + 1,
                            prevClosingTagIndex + 1).equalsIgnoreCase(WS_TYPE_OPENING_TAG)
                            && tempRet.substring(nextOpeningTagIndex,
                                    nextOpeningTagIndex + WS_TYPE_CLOSING_TAG.length()).equalsIgnoreCase(
                                    WS_TYPE_CLOSING_TAG)) {

                        nextOpeningTagIndex = tempRet.indexOf('<', nextOpeningTagIndex + WS_TYPE_CLOSING_TAG.length());
                        if ((nextOpeningTagIndex != -1)
                                && nextOpeningTagIndex <= (tempRet.length()) - WS_VALUE_OPENING_TAG.length()
                                && tempRet.substring(nextOpeningTagIndex,
                                        nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length()).equalsIgnoreCase(
                                        WS_VALUE_OPENING_TAG)) {
                            containsBase64Data = false;
                            for (int i = nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length() + 1; i < tempRet.length(); i++) {
                                char nextChar = tempRet.charAt(i);
                                if (nextChar == '<') {
                                    break;
                                }
                                if (nextChar != ' ' && nextChar != '\n' && nextChar != '\r') {
                                    containsBase64Data = true;
                                    break;
                                }
                            }

                            if (containsBase64Data) {
                                String beginningData =
                                        tempRet.substring(0, nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length());
                                String endData = "";
                                int closingTagIndex = -1;
                                closingTagIndex =
                                        tempRet.indexOf(WS_VALUE_CLOSING_TAG, nextOpeningTagIndex
                                                + WS_VALUE_OPENING_TAG.length() + 1);
                                if (closingTagIndex != -1) {
                                    endData = tempRet.substring(closingTagIndex);
                                }
                                ret = beginningData + "[base64 data removed]" + endData;
                                tempRet = ret;
                            }

                        }
                    }
                }
                base64PhotoInputNameIndex =
                        tempRet.toLowerCase()
                                .indexOf(WS_BASE64_PHOTO_INPUT_ATTRIBUTE.toLowerCase(), base64PhotoInputNameIndex + 1);
            }
            // end base64 photo data

            // base64 summary input
            tempRet = null;
            // SummaryInput pass, the same as the PhotoInput pass apart from the name, starting
            // from the text both earlier passes produced.
            tempRet = ret;
            int base64SummaryInputNameIndex =
                tempRet.toLowerCase().indexOf(WS_BASE64_SUMMARY_INPUT_ATTRIBUTE.toLowerCase());
            while (base64SummaryInputNameIndex != -1) {
                int prevClosingTagIndex = (tempRet.lastIndexOf('>', base64SummaryInputNameIndex));
                int nextOpeningTagIndex =
                        (tempRet.indexOf('<', base64SummaryInputNameIndex + WS_BASE64_SUMMARY_INPUT_ATTRIBUTE.length()));
                if (prevClosingTagIndex != -1 && nextOpeningTagIndex != -1
                        && tempRet.substring(prevClosingTagIndex + 1, nextOpeningTagIndex).trim().equalsIgnoreCase(
                                WS_BASE64_SUMMARY_INPUT_ATTRIBUTE)
                        && prevClosingTagIndex >= WS_TYPE_OPENING_TAG.length() - 1
                        && nextOpeningTagIndex <= tempRet.length() - WS_TYPE_CLOSING_TAG.length()) {
                    if (tempRet.substring(prevClosingTagIndex - WS_TYPE_OPENING_TAG.length() + 1,
                            prevClosingTagIndex + 1).equalsIgnoreCase(WS_TYPE_OPENING_TAG)
                            && tempRet.substring(nextOpeningTagIndex,
                                    nextOpeningTagIndex + WS_TYPE_CLOSING_TAG.length()).equalsIgnoreCase(
                                    WS_TYPE_CLOSING_TAG)) {

                        nextOpeningTagIndex = tempRet.indexOf('<', nextOpeningTagIndex + WS_TYPE_CLOSING_TAG.length());
                        if ((nextOpeningTagIndex != -1)
                                && nextOpeningTagIndex <= (tempRet.length()) - WS_VALUE_OPENING_TAG.length()
                                && tempRet.substring(nextOpeningTagIndex,
                                        nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length()).equalsIgnoreCase(
                                        WS_VALUE_OPENING_TAG)) {
                            containsBase64Data = false;
                            for (int i = nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length() + 1; i < tempRet.length(); i++) {
                                char nextChar = tempRet.charAt(i);
                                if (nextChar == '<') {
                                    break;
                                }
                                if (nextChar != ' ' && nextChar != '\n' && nextChar != '\r') {
                                    containsBase64Data = true;
                                    break;
                                }
                            }

                            if (containsBase64Data) {
                                String beginningData =
                                        tempRet.substring(0, nextOpeningTagIndex + WS_VALUE_OPENING_TAG.length());
                                String endData = "";
                                int closingTagIndex = -1;
                                closingTagIndex =
                                        tempRet.indexOf(WS_VALUE_CLOSING_TAG, nextOpeningTagIndex
                                                + WS_VALUE_OPENING_TAG.length() + 1);
                                if (closingTagIndex != -1) {
                                    endData = tempRet.substring(closingTagIndex);
                                }
                                ret = beginningData + "[base64 data removed]" + endData;
                                tempRet = ret;
                            }

                        }
                    }
                }
                base64SummaryInputNameIndex =
                        tempRet.toLowerCase().indexOf(WS_BASE64_SUMMARY_INPUT_ATTRIBUTE.toLowerCase(),
                                base64SummaryInputNameIndex + 1);
            }
            // end base64 summary input
        }

        // The same String reference as the input when no value was replaced.
        return ret;
    }

}
