/*
 * Holds one bound-material entry from the MES list reply, filled by fastjson in getMaterailData
 * and updateMaterailData. materialTitle, batchSn and lastTimes fill the three shown table columns
 * and craft, materialId and type the hidden ones; scanBatchSn sends those three back with a newly
 * scanned batch.
 */
package com.lorvetro.ui;

/**
 * 工位绑定物料
 */
public class BindMaterialResp {
    private String materialTitle;
    private String batchSn;
    /**
     * An Integer, so a reply without it leaves null in the table cell.
     */
    private Integer lastTimes;
    private String craft;
    private String materialId;
    private String type;

    public String getMaterialTitle() {
        return materialTitle;
    }

    public void setMaterialTitle(String materialTitle) {
        this.materialTitle = materialTitle;
    }

    public String getBatchSn() {
        return batchSn;
    }

    public void setBatchSn(String batchSn) {
        this.batchSn = batchSn;
    }

    public Integer getLastTimes() {
        return lastTimes;
    }

    public void setLastTimes(Integer lastTimes) {
        this.lastTimes = lastTimes;
    }

    public String getCraft() {
        return craft;
    }

    public void setCraft(String craft) {
        this.craft = craft;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
