/*
 * Holds the organizations a staff member belongs to, the reply type of getStaffIdList: a list of
 * records, each with an id and two Y/N flags kept as strings.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

import java.io.Serializable;
import java.util.List;

import sdk.webview.fmc.com.fmcsdk.base.BaseData;

public final class GroupBean extends BaseData {

    /**
     * records : [{"id":1004,"isWorkgroup":"Y","grantAllProj":"N"},{"id":"150000037610","isWorkgroup":"Y","grantAllProj":"N"}]
     */

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * The sample gives one id as a bare number and another in quotes; the String field holds
     * either form.
     */
    public static class RecordsBean implements Serializable{
        /**
         * id : 1004
         * isWorkgroup : Y
         * grantAllProj : N
         */

        private String id;
        /**
         * Y or N in the sample, kept as text, so callers compare strings rather than booleans;
         * grantAllProj follows the same rule.
         */
        private String isWorkgroup;
        private String grantAllProj;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIsWorkgroup() {
            return isWorkgroup;
        }

        public void setIsWorkgroup(String isWorkgroup) {
            this.isWorkgroup = isWorkgroup;
        }

        public String getGrantAllProj() {
            return grantAllProj;
        }

        public void setGrantAllProj(String grantAllProj) {
            this.grantAllProj = grantAllProj;
        }
    }
}
