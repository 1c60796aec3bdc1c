package kd.bos.entity.plugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.OperateErrorInfo;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 平台替身（stand-in for the platform）：启动入口。读取一个 JSON 文件（user、names、store、entity、
 * operation、plugins、rows），像平台一样通过插件运行一次操作，然后打印错误和全部存储行。
 */
public class OperationStart {

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        String json = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        run(json).forEach(System.out::println);
    }

    /**
     * Runs the operation on an empty store and gives the output lines: one per error
     * ("entity id: message"), then one per stored row ("entity row-as-JSON").
     */
    public static List<String> run(String json) throws ReflectiveOperationException {
        JsonObject input = JsonParser.parseString(json).getAsJsonObject();
        DataStore.clear();
        RequestContext.get().setCurrUserId(input.has("user") ? input.get("user").getAsLong() : 0L);
        if (input.has("names")) {
            input.getAsJsonObject("names").entrySet().forEach(name -> DataStore.getNames().put(name.getKey(), name.getValue().getAsString()));
        }
        if (input.has("store")) {
            for (Map.Entry<String, JsonElement> table : input.getAsJsonObject("store").entrySet()) {
                toRows(table.getKey(), table.getValue().getAsJsonArray()).forEach(DataStore::save);
            }
        }
        String entity = input.get("entity").getAsString();
        String key = input.get("operation").getAsString();
        List<DynamicObject> rows = toRows(entity, input.getAsJsonArray("rows"));
        if (!"save".equals(key)) {
            Object[] ids = rows.stream().map(DynamicObject::getPkValue).toArray();
            // Whole stored rows are loaded, and the field keys from onPreparePropertys are never
            // read. The platform loads only the fields that plugins and validators ask for, so
            // code that reads a field it never requested can work here but fail on the platform.
            rows = Arrays.asList(BusinessDataServiceHelper.load(ids, MetadataServiceHelper.getDataEntityType(entity)));
        }

        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        List<AbstractValidator> validators = new ArrayList<>();
        for (JsonElement className : input.getAsJsonArray("plugins")) {
            AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Class.forName(className.getAsString())
                    .getDeclaredConstructor().newInstance();
            plugin.operateMeta = new HashMap<>();
            plugin.operateMeta.put("type", key);
            plugin.onPreparePropertys(new PreparePropertysEventArgs());
            AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
            plugin.onAddValidators(validatorArgs);
            validators.addAll(validatorArgs.getValidators());
            plugins.add(plugin);
        }

        // 每个校验器对全部数据运行一次，有错误的行退出操作
        List<String> output = new ArrayList<>();
        Set<Object> failPks = new HashSet<>();
        ExtendedDataEntity[] extendedDataEntities = rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        for (AbstractValidator validator : validators) {
            validator.initialize(extendedDataEntities, key);
            validator.validate();
            for (OperateErrorInfo error : validator.getValidateResult().getAllErrorInfo()) {
                failPks.add(error.getPkValue());
                output.add(entity + " " + error.getPkValue() + ": " + error.getMessage());
            }
        }
        DynamicObject[] dataEntities = rows.stream().filter(row -> !failPks.contains(row.getPkValue())).toArray(DynamicObject[]::new);
        if (dataEntities.length > 0) {
            // No transaction wraps these calls. If a plugin or the save throws, rows already
            // stored stay stored, where the platform rolls its transaction back.
            plugins.forEach(plugin -> plugin.beginOperationTransaction(new BeginOperationTransactionArgs(key, dataEntities)));
            execute(entity, key, dataEntities);
            plugins.forEach(plugin -> plugin.endOperationTransaction(new EndOperationTransactionArgs(key, dataEntities)));
            plugins.forEach(plugin -> plugin.afterExecuteOperationTransaction(new AfterOperationArgs(key, dataEntities)));
        }
        DataStore.getTables().forEach((name, table) -> table.values().forEach(row -> output.add(name + " " + toJson(row))));
        return output;
    }

    /**
     * The operation's own work: save stores the rows, delete removes them, enable and disable set
     * "enable" and store them; any other key does nothing.
     */
    private static void execute(String entity, String key, DynamicObject[] dataEntities) {
        if ("enable".equals(key) || "disable".equals(key)) {
            Arrays.stream(dataEntities).forEach(row -> row.set("enable", "enable".equals(key) ? "1" : "0"));
        }
        if ("save".equals(key) || "enable".equals(key) || "disable".equals(key)) {
            SaveServiceHelper.save(dataEntities);
        } else if ("delete".equals(key)) {
            Object[] ids = Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
            DeleteServiceHelper.delete(entity, new QFilter("id", "in", ids).toArray());
        }
    }

    /**
     * Rows of an entity; rows without id get new ones after every given id is known.
     */
    private static List<DynamicObject> toRows(String entity, JsonArray items) {
        List<DynamicObject> rows = new ArrayList<>();
        items.forEach(item -> rows.add(toRow(entity, item.getAsJsonObject())));
        rows.stream().filter(row -> row.getPkValue() != null).forEach(DataStore::assignId);
        rows.forEach(DataStore::assignId);
        return rows;
    }

    private static DynamicObject toRow(String entity, JsonObject item) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        item.entrySet().forEach(value -> row.set(value.getKey(), toValue(value.getValue())));
        return row;
    }

    private static Object toValue(JsonElement value) {
        if (value.isJsonObject()) {
            return toRow("", value.getAsJsonObject());
        }
        if (value.isJsonArray()) {
            DynamicObjectCollection collection = new DynamicObjectCollection();
            collection.addAll(toRows("", value.getAsJsonArray()));
            return collection;
        }
        if (value.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            String text = primitive.getAsString();
            return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : new BigDecimal(text);
        }
        return primitive.getAsString();
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof DynamicObject) {
            JsonObject object = new JsonObject();
            ((DynamicObject) value).getValues().forEach((name, item) -> object.add(name, toJson(item)));
            return object;
        }
        if (value instanceof DynamicObjectCollection) {
            JsonArray array = new JsonArray();
            ((DynamicObjectCollection) value).forEach(item -> array.add(toJson(item)));
            return array;
        }
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString());
    }
}
