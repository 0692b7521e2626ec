/*
 * Holds two fixed arrays of integer attribute identifiers; nothing in this class reads them.
 */
package app.zones.res;

public abstract class AttrIds {

    public static final int[] themeAttrs = {2130903625, 2130904028};

    public static final int[] styleableAttrs = {16842931, 2130903640, 2130903641, 2130903642, 2130903691, 2130903701, 2130903702};
}
