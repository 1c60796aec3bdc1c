package kd.bos.dataentity.entity;

import kd.bos.orm.DataStore;

/**
 * 平台替身（stand-in for the platform）：实体类型，名称及显示名称。
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The display name given in the run's names, else the entity name.
     */
    public LocaleString getDisplayName() {
        return new LocaleString(DataStore.getNames().getOrDefault(name, name));
    }
}
