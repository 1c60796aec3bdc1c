/*
 * Moves data between downloaded tax-source rows and the bills each tax-source type maps to,
 * matched by bill number equal to tax-source number. TaxsourceMetaMapInfo supplies the bill entity
 * and the field list. loadTaxsourceDyns and loadBillsByNumber load both sides with those fields.
 * updateWithTaxsourceBill copies fields onto existing or new bills and marks the source rows;
 * diffWithTaxsourceBillAndSave only compares and stores a DiffEnum code.
 */
package kd.taxc.tsate.business.taxsource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.tsate.common.constant.taxsource.DiffEnum;
import kd.taxc.tsate.common.constant.taxsource.TaxSourceTypeEnum;
import kd.taxc.tsate.common.constant.taxsource.TaxsourceMetaMapInfo;

/**
 * 税源数据（tsate_taxsource）与目标单据的比对和更新
 */
public class TaxsourceBusiness {

    private static final String TAXSOURCE = "tsate_taxsource";

    /**
     * 已存在的目标单据：单据 id -> 税源编号
     */
    public static void loadOriginTaxBillData(TaxSourceTypeEnum taxSourceType, List<String> sourceNumbers,
                                             Map<Long, String> billIdWithSourceNumberIndex) {
        // Fills the caller's map in place, so several calls can accumulate into it; an id already
        // present is overwritten.
        String billMeta = TaxsourceMetaMapInfo.valueOfTaxsourceType(taxSourceType).getMapMeta();
        QueryServiceHelper.query(billMeta, "id,number", new QFilter("number", "in", sourceNumbers).toArray())
                .forEach(bill -> billIdWithSourceNumberIndex.put(bill.getLong("id"), bill.getString("number")));
    }

    /**
     * 同一组织、同一税源编号只保留下载批次（xzpc）最大的一条
     */
    public static List<DynamicObject> distinctTaxsourceDynsByXzpc(List<DynamicObject> taxsourceDyns) {
        // nullsFirst ranks a missing batch below any present one, and batches compare as text, so
        // "9" outranks "10".
        Comparator<String> byXzpc = Comparator.nullsFirst(Comparator.naturalOrder());
        Map<String, DynamicObject> latest = new LinkedHashMap<>();
        for (DynamicObject dyn : taxsourceDyns) {
            // The key joins org and number, for example "100_TS1"; on equal batches the row seen
            // first stays, since only a strictly greater batch replaces it.
            latest.merge(dyn.getLong("org") + "_" + dyn.getString("taxsourcenumber"), dyn,
                    (kept, next) -> byXzpc.compare(next.getString("xzpc"), kept.getString("xzpc")) > 0 ? next : kept);
        }
        // LinkedHashMap keeps the groups in the order their first row appeared.
        return new ArrayList<>(latest.values());
    }

    /**
     * 将映射字段写入税源编号对应的目标单据，没有则新增（编号、组织、映射字段）；房产租赁关联同编号的房产基础信息。
     * 税源数据的更新状态为“2”已更新或“5”已新增。没有目标单据的税源类型不处理。
     */
    public static void updateWithTaxsourceBill(List<Long> ids, TaxSourceTypeEnum taxSourceType) {
        TaxsourceMetaMapInfo metaMapInfo = TaxsourceMetaMapInfo.valueOfTaxsourceType(taxSourceType);
        if (metaMapInfo == null) {
            return;
        }
        DynamicObject[] taxsourceDyns = loadTaxsourceDyns(ids, metaMapInfo);
        Map<String, DynamicObject> bills = loadBillsByNumber(metaMapInfo, taxsourceDyns);
        // Only rental info links a basic-info bill; other types get an empty map that the loop
        // never reads.
        Map<String, DynamicObject> basicInfos = taxSourceType == TaxSourceTypeEnum.FCCZXX
                ? loadBillsByNumber(TaxsourceMetaMapInfo.FCJCXX, taxsourceDyns) : new HashMap<>();
        List<DynamicObject> saveBills = new ArrayList<>(taxsourceDyns.length);
        for (DynamicObject taxsourceDyn : taxsourceDyns) {
            String number = taxsourceDyn.getString("taxsourcenumber");
            DynamicObject bill = bills.get(number);
            // The status is decided before a missing bill is created: "5" marks a new bill, "2" an
            // updated one.
            taxsourceDyn.set("updatestatus", bill == null ? "5" : "2");
            if (bill == null) {
                bill = BusinessDataServiceHelper.newDynamicObject(metaMapInfo.getMapMeta());
                bill.set("number", number);
                bill.set("org", taxsourceDyn.getLong("org"));
            }
            // Values are copied as they are, so a null source value clears the bill field.
            for (String field : metaMapInfo.getFields()) {
                bill.set(field, taxsourceDyn.get(field));
            }
            if (taxSourceType == TaxSourceTypeEnum.FCCZXX) {
                DynamicObject basicInfo = basicInfos.get(number);
                // When no basic-info bill has the same number, the link is left empty.
                bill.set("basicinfo", basicInfo == null ? null : basicInfo.getPkValue());
            }
            saveBills.add(bill);
        }
        // Bills are saved first, then the source rows with their new statuses.
        SaveServiceHelper.save(saveBills.toArray(new DynamicObject[0]));
        SaveServiceHelper.save(taxsourceDyns);
    }

    /**
     * 与目标单据比对：无单据为无比对数据，映射字段（按文本）全部相同为无差异，否则有差异；
     * "compare" 模式同时将更新状态置回“0”。没有目标单据的税源类型不处理。
     */
    public static void diffWithTaxsourceBillAndSave(List<Long> ids, TaxSourceTypeEnum taxSourceType, String mode) {
        TaxsourceMetaMapInfo metaMapInfo = TaxsourceMetaMapInfo.valueOfTaxsourceType(taxSourceType);
        if (metaMapInfo == null) {
            return;
        }
        DynamicObject[] taxsourceDyns = loadTaxsourceDyns(ids, metaMapInfo);
        Map<String, DynamicObject> bills = loadBillsByNumber(metaMapInfo, taxsourceDyns);
        for (DynamicObject taxsourceDyn : taxsourceDyns) {
            DynamicObject bill = bills.get(taxsourceDyn.getString("taxsourcenumber"));
            DiffEnum diff = DiffEnum.NODATA;
            if (bill != null) {
                // Fields compare as text through getString, and two nulls count as equal, so a
                // field empty on both sides is no difference.
                boolean same = metaMapInfo.getFields().stream()
                        .allMatch(field -> Objects.equals(taxsourceDyn.getString(field), bill.getString(field)));
                diff = same ? DiffEnum.NODIFF : DiffEnum.DIFF;
            }
            taxsourceDyn.set("diffstatus", diff.getCode());
            // Any other mode, null included, leaves updatestatus as it was.
            if ("compare".equals(mode)) {
                taxsourceDyn.set("updatestatus", "0");
            }
        }
        SaveServiceHelper.save(taxsourceDyns);
    }

    private static DynamicObject[] loadTaxsourceDyns(List<Long> ids, TaxsourceMetaMapInfo metaMapInfo) {
        // The mapped fields are appended to the select list because both the copy and the diff
        // read them from these rows.
        return BusinessDataServiceHelper.load(TAXSOURCE, "id,org,taxsourcenumber,diffstatus,updatestatus," + String.join(",", metaMapInfo.getFields()),
                new QFilter("id", "in", ids).toArray());
    }

    private static Map<String, DynamicObject> loadBillsByNumber(TaxsourceMetaMapInfo metaMapInfo, DynamicObject[] taxsourceDyns) {
        List<String> numbers = Arrays.stream(taxsourceDyns).map(dyn -> dyn.getString("taxsourcenumber")).collect(Collectors.toList());
        String selectFields = "id,number," + String.join(",", metaMapInfo.getFields());
        // When several bills share a number, the first loaded is kept, so building the map never
        // fails on duplicates.
        return Arrays.stream(BusinessDataServiceHelper.load(metaMapInfo.getMapMeta(), selectFields, new QFilter("number", "in", numbers).toArray()))
                .collect(Collectors.toMap(bill -> bill.getString("number"), bill -> bill, (first, second) -> first));
    }
}
