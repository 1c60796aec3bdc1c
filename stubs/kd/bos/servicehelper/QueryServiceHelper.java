package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身（stand-in for the platform）：查询，给出按字段名（原样）保存的平铺行。
 * A reference gives its id; a name through a collection ("checklist.id") gives one row per element.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : DataStore.find(entityName, filters)) {
            List<DynamicObject> flats = new ArrayList<>();
            flats.add(BusinessDataServiceHelper.newDynamicObject(entityName));
            for (String field : selectFields.split(",")) {
                String name = field.trim();
                int dot = name.indexOf('.');
                Object head = dot < 0 ? null : row.get(name.substring(0, dot));
                if (head instanceof DynamicObjectCollection) {
                    List<DynamicObject> expanded = new ArrayList<>();
                    for (DynamicObject flat : flats) {
                        for (DynamicObject element : (DynamicObjectCollection) head) {
                            DynamicObject copy = flat.copy();
                            copy.set(name, DynamicObject.scalar(element.get(name.substring(dot + 1))));
                            expanded.add(copy);
                        }
                    }
                    flats = expanded;
                } else {
                    // A dotted name reads through the reference held in the row. A reference
                    // stored as its id alone gives null for every field but id, where the platform
                    // reads the referenced entity.
                    flats.forEach(flat -> flat.set(name, DynamicObject.scalar(row.get(name))));
                }
            }
            result.addAll(flats);
        }
        return result;
    }
}
