/*
 * Device response: records holds entries with id, locationId, description and projId, all as text,
 * with no checks.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public class DeviceBean extends BaseData {

    /**
     * Null until set, so a reply without records must be checked before indexing.
     */
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * Every id here is a String, so ids compare as text, not as numbers.
     */
    public static class RecordsBean {

        private String id;
        private String locationId;
        private String description;
        private String projId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLocationId() {
            return locationId;
        }

        public void setLocationId(String locationId) {
            this.locationId = locationId;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getProjId() {
            return projId;
        }

        public void setProjId(String projId) {
            this.projId = projId;
        }
    }
}
