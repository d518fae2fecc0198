/*
 * Gson reads the picker's note groups into these beans. DataBean has no name getter and toString
 * returns only the name, so any adapter that shows items by their string shows group and note
 * names, while getId gives the chosen note's id.
 */
package uni.dcloud.io.uniplugin_richalert.bean;

import java.util.List;

/**
 * The note groups of a tone, each with its notes, as the picker shows them.
 */
public class MusicEditorDialogBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private List<ListsBean> lists;

        /**
         * Null when a group's JSON has no lists key, as with a group that holds no notes.
         */
        public List<ListsBean> getLists() {
            return lists;
        }

        @Override
        public String toString() {
            return name;
        }

        public static class ListsBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            @Override
            public String toString() {
                return name;
            }
        }
    }
}
