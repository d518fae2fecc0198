/*
 * Gson fills this tree of read-only beans through JSONUtils.jsonString2Bean. Since there are no
 * setters, the fields get values only by reflection, and each field name must match its JSON key
 * exactly (format_duration, lists, pace) or it stays null. A piece holds bars and each bar holds
 * paces; both bars and paces carry a name and a float time in seconds.
 */
package uni.dcloud.io.uniplugin_richalert.bean;

import java.util.List;

/**
 * A piece as the API gives it: its name, music, total time and bars with their paces.
 */
public class MusicEditorBean {

    /**
     * Stays null when the JSON object has no data key, as with an empty {} answer, so callers must
     * check it before reading the piece.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String music;
        private String format_duration;
        private List<ListsBean> lists;

        public String getName() {
            return name;
        }

        public String getMusic() {
            return music;
        }

        public String getFormat_duration() {
            return format_duration;
        }

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {
            private String name;
            private float seconds;
            private List<PaceBean> pace;

            public String getName() {
                return name;
            }

            public float getSeconds() {
                return seconds;
            }

            public List<PaceBean> getPace() {
                return pace;
            }

            public static class PaceBean {
                private String name;
                private float seconds;

                public String getName() {
                    return name;
                }

                public float getSeconds() {
                    return seconds;
                }
            }
        }
    }
}
