package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * 平台替身（stand-in for the platform）：一组行，分录或多选引用。
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
