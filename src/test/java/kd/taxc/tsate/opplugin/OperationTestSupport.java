package kd.taxc.tsate.opplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.OperationStart;
import kd.bos.orm.DataStore;

/**
 * Runs one operation from the start, as the platform does; JSON may use ' for ".
 */
abstract class OperationTestSupport {

    /**
     * The error lines of the run, "entity id: message".
     */
    static List<String> run(String json) throws ReflectiveOperationException {
        return OperationStart.run(json.replace('\'', '"')).stream()
                .filter(line -> line.matches("\\S+ \\d+: .*")).collect(Collectors.toList());
    }

    static DynamicObject stored(String entity, long id) {
        return DataStore.table(entity).get(id);
    }

    static List<DynamicObject> stored(String entity) {
        return new ArrayList<>(DataStore.table(entity).values());
    }
}
