/*
 * Holds one word with its node type plus two flags, appending and person, through plain getters
 * and setters that store values as given with no checks; the word and type start null and both
 * flags start false.
 */
package com.rentedex.speech.model.bean;

public class BaseViewModel {

    private String word;
    private String nodeType;
    private boolean isAppending;
    private boolean isPerson;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public boolean isAppending() {
        return isAppending;
    }

    public void setAppending(boolean appending) {
        isAppending = appending;
    }

    public boolean getIsPerson() {
        return isPerson;
    }

    public void setIsPerson(boolean person) {
        isPerson = person;
    }
}
