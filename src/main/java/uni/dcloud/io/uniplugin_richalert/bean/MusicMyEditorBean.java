package uni.dcloud.io.uniplugin_richalert.bean;

/**
 * One cell of the editor's grid: a bar or a pace, with its time.
 */
public class MusicMyEditorBean {

    private String name;
    /**
     * A String, so times compare as text unless parsed: "900" sorts after "1000".
     */
    private String millisecond;
    private boolean onclik;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMillisecond() {
        return millisecond;
    }

    public void setMillisecond(String millisecond) {
        this.millisecond = millisecond;
    }

    public boolean isOnclik() {
        return onclik;
    }

    public void setOnclik(boolean onclik) {
        this.onclik = onclik;
    }
}
