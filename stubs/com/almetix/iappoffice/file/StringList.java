// Stand-in for the office SDK's StringList (the SDK is not served by any registry): a list of text lines
// holding "KEY=value" entries, as FileUtil reads a signed document's page/mark info ("PAGES=3",
// "PAGE1=_H=..;_I=<base64>", "MarkName1=a;b;", "a1=<base64>", "FILETYPE=.doc"); values may themselves hold
// "k=v;" pairs. Only the members FileUtil calls.
package com.almetix.iappoffice.file;

import java.util.ArrayList;
import java.util.List;

public class StringList {

    private final List<String> lines = new ArrayList<String>();

    public void add(String line) {
        lines.add(line == null ? "" : line);
    }

    public int count() {
        return lines.size();
    }

    public String getText(int index) {
        return lines.get(index);
    }

    /** Value after key ("KEY=") in the line starting with it, else in a "k=v;" pair, else after the key where
     *  it is glued on text before it (the document bytes ahead of the info); "" when absent. */
    public String getKeyValue(String key) {
        for (String line : lines) {
            if (line.startsWith(key)) {
                return line.substring(key.length());
            }
        }
        for (String line : lines) {
            for (String part : line.split(";")) {
                if (part.startsWith(key)) {
                    return part.substring(key.length());
                }
            }
        }
        for (String line : lines) {
            int at = line.lastIndexOf(key);
            if (at >= 0) {
                return line.substring(at + key.length());
            }
        }
        return "";
    }

    /** Sets the line "KEY=value", replacing the key's line if there is one. */
    public void setKeyValue(String key, String value) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(key)) {
                lines.set(i, key + value);
                return;
            }
        }
        lines.add(key + value);
    }

    /** The lines whose key starts with prefix (e.g. "MarkName" -> "MarkName1=...", "MarkName2=..."). */
    public StringList getMarkNameList(String prefix) {
        StringList result = new StringList();
        for (String line : lines) {
            if (line.startsWith(prefix)) {
                result.add(line);
            }
        }
        return result;
    }
}
