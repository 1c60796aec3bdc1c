/*
 * Keeps one shared instance that reports which channel suppliers an org has enabled. It queries
 * the declare-channel rows for the org with enable "1" and maps the stored supplier names back
 * onto SupplierEnum constants.
 */
package kd.taxc.tsate.business.config;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.tsate.common.constant.SupplierEnum;

/**
 * 申报通用配置
 */
public class TsateCommonConfig {

    private static final TsateCommonConfig INSTANCE = new TsateCommonConfig();

    public static TsateCommonConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 组织已启用的申报渠道（tsate_declare_channel）的供应商
     */
    public Set<SupplierEnum> getAllSupplier(Long orgId) {
        Set<String> names = QueryServiceHelper.query("tsate_declare_channel", "supplier",
                        new QFilter("org", "=", orgId).and("enable", "=", "1").toArray())
                .stream().map(channel -> channel.getString("supplier")).collect(Collectors.toSet());
        // Stored names that match no constant are dropped and duplicates collapse; the EnumSet
        // yields constants in declaration order.
        return Arrays.stream(SupplierEnum.values()).filter(supplier -> names.contains(supplier.name()))
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(SupplierEnum.class)));
    }
}
