/*
 * Parses one line of marked-up text into a left part and an optional right part, each with an
 * optional image name and display text, and keeps the style as given. The constructor splits at
 * the first pipe and passes each side through extractImageName. That method takes a brace-wrapped
 * name at the start or end of the side and writes the remaining text into a buffer. Escape
 * sequences in the remaining text are then decoded, and all values are fixed once the constructor
 * ends.
 */
package com.dalverix.android.sap.materials.dataservices;

import com.dalverix.sap.shared.materials.dataservices.DataServiceLineDisplayData;

public class DataServiceLineDisplayDataImpl implements DataServiceLineDisplayData {
    private String leftImageName, leftText, rightImageName, rightText, style;

    public DataServiceLineDisplayDataImpl(String text, String style) {
        // text must be non-null, and only the first pipe splits, so "a|b|c" gives left "a" and
        // right "b|c".
        int pipeImageIndex = text.indexOf("|");

        if (pipeImageIndex != -1) { // this is a double left/right line
            StringBuffer imageNameSB = new StringBuffer();
            leftImageName = extractImageName(text.substring(0, pipeImageIndex), imageNameSB);
            leftText = replaceEscapeSequences(imageNameSB.toString());
            imageNameSB = new StringBuffer();
            rightImageName = extractImageName(text.substring(pipeImageIndex + 1), imageNameSB);
            rightText = replaceEscapeSequences(imageNameSB.toString());
        } else { // this is a normal text line
            StringBuffer imageNameSB = new StringBuffer();
            leftImageName = extractImageName(text, imageNameSB);
            leftText = replaceEscapeSequences(imageNameSB.toString());
            // A single line has no right image, so rightImageName stays null while rightText is
            // empty.
            rightText = "";
        }

        this.style = style;
    }

    @Override
    public String getLeftText() {
        return leftText;
    }

    @Override
    public String getRightText() {
        return rightText;
    }

    @Override
    public String getStyle() {
        return style;
    }

    @Override
    public String getLeftImageName() {
        return leftImageName;
    }

    @Override
    public String getRightImageName() {
        return rightImageName;
    }

    private String extractImageName(String text, StringBuffer editedText) {
        int startOfImageIndex = text.indexOf("{"), endOfImageIndex = text.indexOf("}");
        String extractedImageName;

        // An image is taken only when the text begins with "{" or ends with "}", for example
        // "{img}Hi" or "Hi{img}" both give image "img" and text "Hi".
        if ((text.startsWith("{") || text.endsWith("}")) && startOfImageIndex != -1 && endOfImageIndex != -1) {
            extractedImageName = text.substring(startOfImageIndex + 1, endOfImageIndex);

            // Text after the closing brace wins, and text before the opening brace is kept only
            // when nothing follows the closing brace, so "{img}" alone leaves the buffer empty.
            if (endOfImageIndex + 1 < text.length())
                editedText.append(text.substring(endOfImageIndex + 1));
            else if (startOfImageIndex != 0)
                editedText.append(text.substring(0, startOfImageIndex));
        } else {
            editedText.append(text);
            extractedImageName = null;
        }

        return extractedImageName;
    }

    /**
     * Runs after extraction, so encoded braces and pipes never act as markers and come out as
     * literal characters.
     */
    private String replaceEscapeSequences(String text) {
        return text.replace("&ocb;", "{").replace("&ccb;", "}").replace("&pipe;", "|");
    }
}
