/*
 * Data plan that adds a base data amount and an unlimited flag to the shared Plan fields.
 */
package com.telvelix.acl2.model;

public class DataPlan extends Plan {

    public long baseData;
    public boolean unlimitedData;

    @Override
    public PlanType getType() {
        // Fixed value matching the DATA_PLAN name that Plan's Jackson subtype mapping uses for
        // this class.
        return PlanType.DATA_PLAN;
    }

    public long getBaseData() {
        return baseData;
    }

    public boolean isUnlimitedData() {
        return unlimitedData;
    }

    public void setBaseData(long baseData) {
        this.baseData = baseData;
    }

    public void setUnlimitedData(boolean unlimitedData) {
        this.unlimitedData = unlimitedData;
    }

    @Override
    public String toString() {
        // Prints only sku, baseData and unlimitedData; the other Plan fields are left out.
        final StringBuilder sb = new StringBuilder("DataPlan{");
        sb.append("sku=").append(getSku());
        sb.append(", baseData=").append(baseData);
        sb.append(", unlimitedData=").append(unlimitedData);
        sb.append('}');
        return sb.toString();
    }
}
