/*
 * Ties each tax-source type to the bill entity it maps to and to the field names copied and
 * compared between them. The same names are read on both the source row and the bill.
 */
package kd.taxc.tsate.common.constant.taxsource;

import java.util.Arrays;
import java.util.List;

/**
 * 税源类型对应的目标单据及其映射字段；单据编号（number）即税源编号
 */
public enum TaxsourceMetaMapInfo {
    FCJCXX(TaxSourceTypeEnum.FCJCXX, "tdm_fcs_basic_info", "fcyz", "jzmj"),
    FCCZXX(TaxSourceTypeEnum.FCCZXX, "tdm_fcs_rent_info", "czmj", "zjsr");

    private final TaxSourceTypeEnum taxSourceType;

    private final String mapMeta;

    private final List<String> fields;

    TaxsourceMetaMapInfo(TaxSourceTypeEnum taxSourceType, String mapMeta, String... fields) {
        this.taxSourceType = taxSourceType;
        this.mapMeta = mapMeta;
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove fields.
        this.fields = Arrays.asList(fields);
    }

    public String getMapMeta() {
        return mapMeta;
    }

    public List<String> getFields() {
        return fields;
    }

    /**
     * Returns null for a type with no entry, which TaxsourceBusiness treats as nothing to do.
     */
    public static TaxsourceMetaMapInfo valueOfTaxsourceType(TaxSourceTypeEnum taxSourceType) {
        for (TaxsourceMetaMapInfo info : values()) {
            if (info.taxSourceType == taxSourceType) {
                return info;
            }
        }
        return null;
    }
}
