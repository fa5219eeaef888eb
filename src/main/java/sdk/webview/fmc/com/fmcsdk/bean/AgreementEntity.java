/*
 * Plain holder for the log entry's fields: a text remark and modified content, plus numeric
 * staffId, id, orgId and modifyBy, with no checks.
 */
package sdk.webview.fmc.com.fmcsdk.bean;

/**
 * Serialized with Gson as the entity of an operation log entry.
 */
public class AgreementEntity {

    private String remark;
    private String modifyContent;
    /**
     * Only staffId is a long; the other ids are int and hold at most 2147483647.
     */
    private long staffId;
    private int id;
    private int orgId;
    private int modifyBy;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getModifyContent() {
        return modifyContent;
    }

    public void setModifyContent(String modifyContent) {
        this.modifyContent = modifyContent;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getModifyBy() {
        return modifyBy;
    }

    public void setModifyBy(int modifyBy) {
        this.modifyBy = modifyBy;
    }
}
