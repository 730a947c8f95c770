/*
 * Holds one notification as three strings, a type value plus a short and a long text, each
 * starting empty and set through the constructor or plain setters.
 */
package aa2.network2.hrmsmobileapp2;

public class NotificationItem {
    String value ="";
    String noShort ="";
    String noLong ="";
    /**
     * wsType goes to value, nTitle to noShort and nMsgInfo to noLong.
     */
    public NotificationItem(String wsType,String nTitle,String nMsgInfo)
    {
        noShort=nTitle;
        noLong=nMsgInfo;
        value=wsType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNoShort() {
        return noShort;
    }

    public void setNoShort(String noShort) {
        this.noShort = noShort;
    }

    public String getNoLong() {
        return noLong;
    }

    public void setNoLong(String noLong) {
        this.noLong = noLong;
    }
}
