/*
 * Holds one suggestion: the word shown in the list and a companion string filled in by the suggest
 * screen.
 */
package com.talvivia.android.browserlibrary.b;

public class SuggestItem {

    private String word;
    private String url;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
