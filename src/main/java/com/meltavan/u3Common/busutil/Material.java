/*
 * Wraps one CM_Material row loaded by GUID and answers name, main unit, batch flag and shelf-life
 * flag from it. It also reads per-warehouse maximum and minimum stock from CM_MatStkQTY. The
 * fields max, min and storeGuid cache the limits for the last warehouse asked about, so calling
 * getMaxAccount and getMinAccount for the same warehouse runs one query. Loading another material
 * clears the cached warehouse so the limits are re-read.
 */
package com.meltavan.u3Common.busutil;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.CollectionUtil;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 物品对象
 */
public class Material {
    private String matGuid = null;
    private Map<String, Object> info = null;
    private String storeGuid = null;
    private Number max = null;
    private Number min = null;

    /**
     * 构造方法
     *
     * @param matGuid 物品GUID
     */
    public Material(String matGuid) {
        init(matGuid);
    }

    /**
     * 设置物品信息
     *
     * @param matGuid 物品GUID
     */
    public void setMaterial(String matGuid) {
        init(matGuid);
    }

    /**
     * 获取物品GUID
     *
     * @return 物品GUID
     */
    public String getGUID() {
        return matGuid;
    }

    /**
     * 初始化物品信息
     *
     * @param matGuid 物品GUID
     */
    private void init(String matGuid) {
        this.matGuid = matGuid;
        // Clearing the cached warehouse forces initMaxMin to query again. Without this, the
        // previous material's limits would be returned when asking about the same warehouse.
        this.storeGuid = null;
        Map mat = DbSvr.getDbService(null).load("CM_Material", "cGUID", this.matGuid);
        // A missing or empty row throws IllegalArgumentException. By then matGuid is already
        // replaced, while info still holds the previously loaded material, if there was one.
        if (mat != null && !mat.isEmpty()) {
            info = mat;
        } else {
            throw new IllegalArgumentException("不存在该物品,GUID:" + matGuid);
        }
    }

    /**
     * 获取物品名称
     *
     * @return 物品名称
     */
    public String getMaterialName() {
        return (String) info.get("cMatName");
    }

    /**
     * 获取主单位GUID
     *
     * @return 主单位GUID
     */
    public String getMainUnitGuid() {
        return (String) info.get("cUnitGUID");
    }

    /**
     * 是否按批次管理
     *
     * @return true-按批次管理;false-不按批次管理
     */
    public boolean isBatchMgr() {
        // A missing iBatchFlag counts as false.
        return CollectionUtil.getBoolean(info, "iBatchFlag", false);
    }

    /**
     * 是否按保质期管理
     *
     * @return true-按保质期管理;false-不按保质期管理
     */
    public boolean isOverDayMgr() {
        return CollectionUtil.getBoolean(info, "iGuaranteeFlag", false);
    }

    /**
     * 获取最大库存
     *
     * @param storeGuid 仓库GUID
     * @return 最大库存
     */
    public Number getMaxAccount(String storeGuid) {
        initMaxMin(storeGuid);
        return max;
    }

    /**
     * 获取最小库存
     *
     * @param storeGuid 仓库GUID
     * @return 最小库存
     */
    public Number getMinAccount(String storeGuid) {
        initMaxMin(storeGuid);
        return min;
    }

    /**
     * 初始化最大最小库存
     *
     * @param storeGuid 仓库GUID
     */
    private void initMaxMin(String storeGuid) {
        // Queries only when the warehouse differs from the cached one. A null storeGuid is never
        // treated as cached, so it queries on every call.
        if (this.storeGuid == null || !this.storeGuid.equals(storeGuid)) {
            // isnull turns a missing low quantity into 0, while iTopQTY stays null when unset. So
            // for such a row getMinAccount returns 0 and getMaxAccount returns null.
            String sql = "select iTopQTY,isnull(iLowQTY,0) iLowQTY from CM_MatStkQTY where cMatGUID= ? and cStoreGUID =?";
            Map rs = DbSvr.getDbService(null).getOneRecorder(sql, new Object[]{matGuid, storeGuid});
            if (rs != null) {
                this.max = (Number) rs.get("iTopQTY");
                this.min = (Number) rs.get("iLowQTY");
            } else {
                // When there is no stock row for this material and warehouse, both limits become
                // null.
                this.max = null;
                this.min = null;
            }
        }
        this.storeGuid = storeGuid;
    }

    /**
     * 换算为主计量单位数量，目前直接返回传入数量
     *
     * @param unitGuid    传入单位GUID
     * @param unitAccount 传入单位数量
     * @return 主计量单位数量
     */
    public BigDecimal toMainUnitGuidAndAmount(String unitGuid, BigDecimal unitAccount) {

        return unitAccount;
    }
}
