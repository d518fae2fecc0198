package uni.dcloud.io.uniplugin_richalert.bean;

/**
 * A note fetched for the piece: its sound and names, and the time of the bar it was added to.
 */
public class MusicHistoryBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String fileUrl;
        private String group;
        private String no;
        private long time;

        public String getFileUrl() {
            return fileUrl;
        }

        public String getGroup() {
            return group;
        }

        public String getNo() {
            return no;
        }

        public long getTime() {
            return time;
        }

        /**
         * Only time can be set, so it can be filled in after Gson has read the rest.
         */
        public void setTime(long time) {
            this.time = time;
        }
    }
}
