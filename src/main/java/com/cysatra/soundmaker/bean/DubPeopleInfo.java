/*
 * Mutable record of five values: a name, a voice string, a picture string, an int raw resource id
 * and a description. The one constructor fills them, and plain getters and setters read or replace
 * them. No field is checked, so nulls and any int pass through unchanged.
 */
package com.cysatra.soundmaker.bean;

public class DubPeopleInfo {
    private String Name;
    private String Voice;
    private String Pic;
    private int  RawResId;
    private String  Des;

    public DubPeopleInfo(String name, String voice, String pic, int rawResId, String des) {
        Name = name;
        Voice = voice;
        Pic = pic;
        RawResId = rawResId;
        Des = des;
    }

    public String getDes() {
        return Des;
    }

    public String getName() {
        return Name;
    }

    public String getPic() {
        return Pic;
    }

    public int getRawResId() {
        return RawResId;
    }

    public String getVoice() {
        return Voice;
    }

    public void setDes(String des) {
        Des = des;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPic(String pic) {
        Pic = pic;
    }

    public void setRawResId(int rawResId) {
        RawResId = rawResId;
    }

    public void setVoice(String voice) {
        Voice = voice;
    }
}
