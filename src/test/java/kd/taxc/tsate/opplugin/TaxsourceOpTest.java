/*
 * Tests the tax source diff and update operation plugins on a shared store: each test appends its
 * own tax source rows to STORE, runs one operation over a list of ids, and then checks the joined
 * error lines and the status pair of each stored row. Rows stand for basic house information (type
 * 1) or rental information (type 2), and a few use type id 9, which no names entry covers. Every
 * expected error line has the form "tsate_taxsource id: message".
 */
package kd.taxc.tsate.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class TaxsourceOpTest extends OperationTestSupport {

    /**
     * Seeds user 1, the display names of both info forms, one basic info row (id 90, number N3,
     * fcyz C, jzmj 100) that N3 rows are compared with or linked to, and permission grants, some
     * of which are limited to org 1. The text is left open inside the tsate_taxsource array, so
     * every run must append rows and then close it.
     */
    private static final String STORE = """
            {'user': 1, 'names': {'tdm_fcs_basic_info': '房产基础信息', 'tdm_fcs_rent_info': '房产租赁信息'},
             'store': {'tdm_fcs_basic_info': [{'id': 90, 'number': 'N3', 'fcyz': 'C', 'jzmj': 100}],
               'perm_grant': [{'user': 1, 'form': 'tdm_fcs_basic_info', 'permitem': '47156aff000000ac'},
                 {'user': 1, 'form': 'tdm_fcs_basic_info', 'permitem': '4715a0df000000ac', 'org': {'id': 1}},
                 {'user': 1, 'form': 'tdm_fcs_rent_info', 'permitem': '47156aff000000ac', 'org': {'id': 1}},
                 {'user': 2, 'form': 'tdm_fcs_rent_info', 'permitem': '47156aff000000ac'}],
               'tsate_taxsource': [
            """;

    /**
     * Fragment for a basic info row under org 1 (总部); the expected messages are built from these
     * two names.
     */
    private static final String JC = "'taxsourcetype': {'id': 1, 'name': '房产基础信息'}, 'org': {'id': 1, 'name': '总部'}";

    /**
     * Same as JC but with source type 2, rental information.
     */
    private static final String CZ = "'taxsourcetype': {'id': 2, 'name': '房产租赁信息'}, 'org': {'id': 1, 'name': '总部'}";

    /**
     * "]}" closes the tax source array and the store, and the plugin is named by its simple class
     * name in the taxsource package. For example, plugin "TaxsourceDiffOp" becomes 'plugins':
     * ['kd.taxc.tsate.opplugin.taxsource.TaxsourceDiffOp']. The returned lines are joined with
     * "\n", so an empty string means no error.
     */
    private static String run(String taxsources, String operation, String plugin, String ids) throws ReflectiveOperationException {
        return String.join("\n", run(STORE + taxsources + "]}, 'entity': 'tsate_taxsource', 'operation': '" + operation
                + "', 'plugins': ['kd.taxc.tsate.opplugin.taxsource." + plugin + "'], 'rows': " + ids + "}"));
    }

    /**
     * Concatenates the two codes, so a missing updatestatus shows as "null". For example,
     * diffstatus 3 with no update status gives "3null".
     */
    private static String status(long id) {
        DynamicObject taxsource = stored("tsate_taxsource", id);
        return taxsource.getString("diffstatus") + taxsource.getString("updatestatus");
    }

    @Test
    void compareSetsTheDiffOfEachRow() throws Exception {
        // Row 1 already has diffstatus 1 and is expected to be refused as "already comparing" and
        // left alone. Row 2 equals stored row 90 field for field, so it becomes "20". Row 3
        // differs in fcyz (B against C), so it becomes "30". Row 4, a rental row with no stored
        // rental data, becomes "40". Row 5, of type 9, keeps "3null" with no error.
        String errors = run("{'id': 1, " + JC + ", 'taxsourcenumber': 'N1', 'diffstatus': '1'},"
                + "{'id': 2, " + JC + ", 'taxsourcenumber': 'N3', 'fcyz': 'C', 'jzmj': 100, 'diffstatus': '3', 'updatestatus': '2'},"
                + "{'id': 3, " + JC + ", 'taxsourcenumber': 'N3', 'fcyz': 'B', 'jzmj': 100},"
                + "{'id': 4, " + CZ + ", 'taxsourcenumber': 'N3', 'czmj': 5},"
                + "{'id': 5, 'taxsourcetype': {'id': 9}, 'taxsourcenumber': 'N3', 'diffstatus': '3'}", "diff", "TaxsourceDiffOp",
                "[{'id': 1}, {'id': 2}, {'id': 3}, {'id': 4}, {'id': 5}]");
        assertEquals("tsate_taxsource 1: 总部 房产基础信息 N1的税源数据正在比对，请勿重复操作。", errors);
        assertEquals("1null", status(1));
        assertEquals("20", status(2));
        assertEquals("30", status(3));
        assertEquals("40", status(4));
        assertEquals("3null", status(5));
    }

    @Test
    void updateWritesTheBillsOfTheLatestBatch() throws Exception {
        // Rows 1 and 2 are the same N1 house in batches 1 and 2, and only batch 2 (fcyz B) is
        // expected in the new basic info row, while row 1 falls back to "30". Row 3 overwrites
        // fcyz of stored row 90 with D. Row 4, although it is listed first, must be linked to the
        // new N1 basic info row. Row 5 of type 9 keeps "40".
        String errors = run("{'id': 1, " + JC + ", 'taxsourcenumber': 'N1', 'fcyz': 'A', 'xzpc': '1', 'diffstatus': '4', 'updatestatus': '0'},"
                + "{'id': 2, " + JC + ", 'taxsourcenumber': 'N1', 'fcyz': 'B', 'xzpc': '2', 'diffstatus': '4', 'updatestatus': '0'},"
                + "{'id': 3, " + JC + ", 'taxsourcenumber': 'N3', 'fcyz': 'D', 'jzmj': 100, 'diffstatus': '3', 'updatestatus': '3'},"
                + "{'id': 4, " + CZ + ", 'taxsourcenumber': 'N1', 'czmj': 50, 'zjsr': 9, 'diffstatus': '4', 'updatestatus': '6'},"
                + "{'id': 5, 'taxsourcetype': {'id': 9}, 'org': {'id': 1}, 'taxsourcenumber': 'N1', 'diffstatus': '4', 'updatestatus': '0'}",
                "update", "TaxsourceUpdateOp", "[{'id': 4}, {'id': 1}, {'id': 2}, {'id': 3}, {'id': 5}]");
        assertEquals("", errors);
        // Index 1 expects the new row to follow the seeded row 90 in the table.
        DynamicObject basicInfo = stored("tdm_fcs_basic_info").get(1);
        assertEquals(List.of("N1", "B", 1L), List.of(basicInfo.getString("number"), basicInfo.getString("fcyz"), basicInfo.getLong("org")));
        assertEquals("D", stored("tdm_fcs_basic_info", 90).getString("fcyz"));
        DynamicObject rentInfo = stored("tdm_fcs_rent_info").get(0);
        assertEquals(List.of("N1", "50", "9"), List.of(rentInfo.getString("number"), rentInfo.getString("czmj"), rentInfo.getString("zjsr")));
        assertEquals(basicInfo.getPkValue(), rentInfo.getLong("basicinfo.id"));
        assertEquals("30", status(1));
        assertEquals("25", status(2));
        assertEquals("22", status(3));
        assertEquals("25", status(4));
        assertEquals("40", status(5));
    }

    @Test
    void updateRefusesStatusMissingBaseInfoAndPermission() throws Exception {
        String org2 = "'org': {'id': 2, 'name': '分公司'}";
        // Taken together with the update test, rows with updatestatus 0, 3 and 6 go through but 5
        // is refused, and diffstatus 2 is refused while 3 and 4 pass. Row 3 has no N7 basic info
        // to link to. Rows 5 and 6 belong to org 2, which the org-limited grants do not cover. Row
        // 4 is the only row expected to succeed.
        String errors = run("{'id': 1, " + JC + ", 'taxsourcenumber': 'N1', 'diffstatus': '2', 'updatestatus': '0'},"
                + "{'id': 2, " + JC + ", 'taxsourcenumber': 'N2', 'diffstatus': '3', 'updatestatus': '5'},"
                + "{'id': 3, " + CZ + ", 'taxsourcenumber': 'N7', 'diffstatus': '4', 'updatestatus': '0'},"
                + "{'id': 4, " + CZ + ", 'taxsourcenumber': 'N3', 'diffstatus': '4', 'updatestatus': '0'},"
                + "{'id': 5, " + CZ.replace("'org': {'id': 1, 'name': '总部'}", org2) + ", 'taxsourcenumber': 'N3', 'diffstatus': '4', 'updatestatus': '0'},"
                + "{'id': 6, " + JC.replace("'org': {'id': 1, 'name': '总部'}", org2) + ", 'taxsourcenumber': 'N3', 'diffstatus': '3', 'updatestatus': '0'}",
                "update", "TaxsourceUpdateOp", "[{'id': 1}, {'id': 2}, {'id': 3}, {'id': 4}, {'id': 5}, {'id': 6}]");
        // Shared tail of the status refusal. Its prefix joins org, type name and number without
        // spaces, unlike the other two messages.
        String status = "：仅差异比对结果为有差异或无比对数据，且数据更新状态为未更新/未新增或更新失败/新增失败的记录，才可以操作数据更新。";
        assertEquals(String.join("\n", "tsate_taxsource 1: 总部房产基础信息N1" + status, "tsate_taxsource 2: 总部房产基础信息N2" + status,
                "tsate_taxsource 3: 税务组织总部 房产编号N7：请先新增房产基础信息，再执行更新操作。",
                "tsate_taxsource 5: 没有分公司 房产租赁信息的“新增”权限。", "tsate_taxsource 6: 没有分公司 房产基础信息的“修改”权限。"), errors);
        assertEquals("25", status(4));
        // Row 4's rental row points to seeded row 90, the only N3 basic info row.
        assertEquals(90L, stored("tdm_fcs_rent_info").get(0).getLong("basicinfo"));
        assertEquals("40", status(5));
    }
}
