/*
 * Models one recognition part received as JSON. It holds a sequence number, a last-part flag,
 * begin and end values, a pgs marker with an optional rg range, and a list of words, each carrying
 * scored candidates. parse fills a new instance through the opt getters, so missing fields become
 * zero, false or empty instead of errors. A string that is not valid JSON is caught and returns an
 * instance with default values and null lists. getText then joins the first candidate of each word
 * into plain text.
 */
package com.dravavio.iflytekaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsrResult
{
    private int begin;
    private int end;
    private boolean isLast;
    private int sn;
    private String pgs;
    private List<Word> words;
    private int[] range;

    public static class Word
    {
        private int begin;
        private List<Candidate> candidates;

        public static class Candidate
        {
            private double score;
            private String word;

            public double getScore() {
                return this.score;
            }

            public String getWord() {
                return this.word;
            }

            public void setScore(double score) {
                this.score = score;
            }

            public void setWord(String word) {
                this.word = word;
            }
        }

        public int getBegin() {
            return this.begin;
        }

        /**
         * With candidates present, an index past the end throws IndexOutOfBoundsException; only an
         * empty or null list is mapped to "".
         */
        public String getTextAt(int index)
        {
            if ((this.candidates == null) || (this.candidates.isEmpty())) {
                return "";
            }

            return ((Candidate)this.candidates.get(index)).getWord();
        }

        public List<Candidate> getCandidates() {
            return this.candidates;
        }

        public void setBegin(int begin) {
            this.begin = begin;
        }

        public void setCandidates(List<Candidate> alternatives) {
            this.candidates = alternatives;
        }
    }

    public static AsrResult parse(String json)
    {
        AsrResult result = new AsrResult();
        try
        {
            JSONObject object = new JSONObject(json);

            // The short JSON keys map as follows: sn is the sequence number, ls the last flag, bg
            // and ed the begin and end values, and pgs the marker. The opt getters supply 0, false
            // or "" when a key is absent.
            result.setSn(object.optInt("sn"));
            result.setLast(object.optBoolean("ls"));
            result.setBegin(object.optInt("bg"));
            result.setEnd(object.optInt("ed"));
            result.setPgs(object.optString("pgs"));

            // range stays null when rg is absent. The merge code reads range[0] only on parts
            // whose pgs is "rpl", so those parts need rg.
            if (object.has("rg"))
            {
                JSONArray array = object.optJSONArray("rg");

                result.setRange(new int[array.length()]);

                for (int i = 0; i < array.length(); i++) {
                    result.getRange()[i] = array.optInt(i);
                }

            }

            if (object.has("ws"))
            {
                // words stays null unless ws is present, and getText iterates words, so it needs a
                // result that had ws or was given a list.
                result.setWords(new ArrayList());

                JSONArray wordArray = object.optJSONArray("ws");
                for (int i = 0; i < wordArray.length(); i++)
                {
                    JSONObject wordObj = wordArray.optJSONObject(i);
                    AsrResult.Word word = new AsrResult.Word();
                    // The word goes into the list before its fields are set; the list holds the
                    // same object, so the later setters still show through. For example, ws
                    // [{bg:0,cw:[{sc:0.9,w:"a"}]}] yields one word at begin 0 with one candidate
                    // "a" scored 0.9.
                    result.getWords().add(word);
                    word.setBegin(wordObj.optInt("bg"));
                    if (wordObj.has("cw"))
                    {
                        word.setCandidates(new ArrayList());

                        JSONArray cwArray = wordObj.optJSONArray("cw");
                        for (int j = 0; j < cwArray.length(); j++)
                        {
                            JSONObject cwObject = cwArray.optJSONObject(j);
                            AsrResult.Word.Candidate candidate = new AsrResult.Word.Candidate();
                            word.getCandidates().add(candidate);
                            candidate.setScore(cwObject.optDouble("sc"));
                            candidate.setWord(cwObject.optString("w"));
                        }
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Concatenates each word's first candidate with no separator, so words "he" and "llo" give
     * "hello"; a word without candidates adds nothing.
     */
    public String getText()
    {
        StringBuffer text = new StringBuffer();
        for (AsrResult.Word word : this.words) {
            text.append(word.getTextAt(0));
        }
        return text.toString();
    }

    public int getBegin() {
        return this.begin;
    }

    public int getEnd() {
        return this.end;
    }

    public String getPgs() {
        return this.pgs;
    }

    public int[] getRange() {
        return this.range;
    }

    public int getSn() {
        return this.sn;
    }

    public List<Word> getWords() {
        return this.words;
    }

    public boolean isLast() {
        return this.isLast;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setLast(boolean last) {
        this.isLast = last;
    }

    public void setPgs(String pgs) {
        this.pgs = pgs;
    }

    public void setRange(int[] range) {
        this.range = range;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setWords(List<Word> words) {
        this.words = words;
    }
}
